/*
 * Holds one push-info provider permission name as a compile-time string constant.
 */
package com.solrolin.xiyou.baidu;

public final class Manifest {
    public static final class permission {
        public static final String baidu = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.solrolin.xiyou.baidu";
    }
}
