/*
 * Two calls that a splash screen makes: one to put its logo up and one to take it down.
 */
package com.norvofen.union;

/**
 * Told when the splash logo shows, with its drawable id and background colour, and when it ends.
 */
public interface LogoCallBack {
	void showLogo(int logoImg, int logoBgcolor);

	void endLogo();
}
