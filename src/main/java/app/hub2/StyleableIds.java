/*
 * Static arrays of integer attribute resource IDs, in seven groups of one to seven entries each.
 * The fields are final but the arrays are not, so their elements can still be overwritten at
 * runtime.
 */
package app.hub2;

public abstract class StyleableIds {
	public static final int[] attrIdGroupA = {2130968649};
	public static final int[] attrIdGroupB = {2130968576, 2130968577, 2130968578, 2130968976, 2130969260};
	public static final int[] attrIdGroupC = {2130969265, 2130969274};
	public static final int[] attrIdGroupD = {2130969015, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231};
	public static final int[] attrIdGroupE = {2130969067, 2130969346, 2130969642};
	public static final int[] attrIdGroupF = {2130969495, 2130969519, 2130969520, 2130969521};
	public static final int[] attrIdGroupG = {2130969269, 2130969278};
}
