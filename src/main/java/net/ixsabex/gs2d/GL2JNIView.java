package net.ixsabex.gs2d;

/**
 * Render-size types shared by the GL view and the activities.
 */
public final class GL2JNIView {

	private GL2JNIView() {
	}

	/**
	 * A width and height pair, such as a fixed render size.
	 */
	public static final class Vector2 {
		public final float x;
		public final float y;

		public Vector2(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
}
