package org.telmerio.r2estd2roid;

/**
 * Wrapper class for application resources.
 */
public final class R {
	/**
	 * Drawable resources.
	 */
	public static final class drawable {
		public final static int ic_launcher=0x7f0200e6;
	}
	/**
	 * String resources.
	 */
	public static final class string {
		/**
		 * Application name
		 */
		public final static int app_name=0x7f06004a;
	}
	/**
	 * Style resources.
	 */
	public static final class style {
		public final static int AppBaseTheme=0x7f0a006b;
		/**
		 * Application theme
		 */
		public final static int AppTheme=0x7f0a006c;
	}
}
