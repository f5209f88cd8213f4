/*
 * Holds the C2D_MESSAGE permission name as a nested static constant.
 */
package norvavan.android.Widgets;

public final class Manifest 
{
	public static final class permission 
	{
		public static final String C2D_MESSAGE = "selratia.android.permission.C2D_MESSAGE";
	}
}
