/*
 * Stand-in for the support library's PagerAdapter under its shrunk name.
 */
package android.support.v4.view;

public abstract class ao extends PagerAdapter {
}
