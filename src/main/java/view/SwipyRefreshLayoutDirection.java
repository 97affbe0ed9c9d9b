/*
 * Pull-to-refresh directions, each with an integer code; getFromInt maps a code back and returns
 * BOTH for any unknown code, such as 5.
 */
package view;

public enum SwipyRefreshLayoutDirection {
	TOP(0),
	BOTTOM(1),
	BOTH(2);

	private int mValue;

    private SwipyRefreshLayoutDirection(int value) {
		mValue = value;
	}

	public static SwipyRefreshLayoutDirection getFromInt(int value) {
		for (SwipyRefreshLayoutDirection direction : SwipyRefreshLayoutDirection.values()) {
			if (direction.mValue == value) {
				return direction;
			}
		}
		return BOTH;
	}
}
