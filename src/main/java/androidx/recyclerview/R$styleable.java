/*
 * Declares styleable attribute groups as int arrays of attribute resource ids. It also declares
 * index constants that give each attribute's position inside the RecyclerView array. The array
 * order and those constants must stay in step: index 0 names the first of the twelve entries and
 * 11 the last.
 */
package androidx.recyclerview;

public abstract class R$styleable {
    /**
     * These arrays are final references, but their elements can still be written, and any write
     * would be seen by every reader of the array.
     */
    public final static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130837543, 2130837688};

    public final static int[] FontFamily = {2130837660, 2130837661, 2130837662, 2130837663, 2130837664, 2130837665, 2130837666};

    public final static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837658, 2130837667, 2130837668, 2130837669, 2130837911};

    public final static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public final static int[] GradientColorItem = {16843173, 16844052};

    public final static int[] RecyclerView = {16842948, 16842987, 16842993, 2130837652, 2130837653, 2130837654, 2130837655, 2130837656, 2130837691, 2130837806, 2130837820, 2130837826};
    /**
     * Each constant must equal the position of its attribute in the RecyclerView array above;
     * reordering that array without renumbering these would make lookups read another attribute's
     * value.
     */
    public final static int   RecyclerView_android_orientation = 0;
    public final static int   RecyclerView_android_clipToPadding = 1;
    public final static int   RecyclerView_android_descendantFocusability = 2;
    public final static int   RecyclerView_fastScrollEnabled = 3;
    public final static int   RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public final static int   RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public final static int   RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public final static int   RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public final static int   RecyclerView_layoutManager       = 8;
    public final static int   RecyclerView_reverseLayout       = 9;
    public final static int   RecyclerView_spanCount           = 10;
    public final static int   RecyclerView_stackFromEnd        = 11;
}
