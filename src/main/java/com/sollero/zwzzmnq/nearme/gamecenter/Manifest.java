/*
 * Holds the app's own TT_PANGOLIN permission name as a single string constant.
 */
package com.sollero.zwzzmnq.nearme.gamecenter;

public final class Manifest {
	public static final class permission {
		public static final String TT_PANGOLIN = "com.sollero.zwzzmnq.nearme.gamecenter.openadsdk.permission.TT_PANGOLIN";
	}
}
