/*
 * Holds one push-info provider permission name as a compile-time string constant.
 */
package com.solrolin.zhglm.mopo;

public final class Manifest {
    public static final class permission {
        public static final String YourPackageName = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.YourPackageName";
    }
}
