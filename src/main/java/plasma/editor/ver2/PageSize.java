/*
 * Catalogues page presets, each holding a width, height and unit, plus an optional string resource
 * for its label. Custom has zero size and no unit, Icon is measured in px, the A, B and C series
 * in mm, and the remaining sizes in inches. initText must run with a Context before toString gives
 * the full label. Until then, toString returns the bare constant name.
 */
package plasma.editor.ver2;

import android.content.Context;

import plasma.vector.editor.app.common.R;

public enum PageSize {
    Custom(0, 0, null, R.string.pageSizeCustom),

    Icon(64, 64, Dimensions.px, R.string.pageSizeIcon),

    A0(841, 1189, Dimensions.mm),
    A1(594, 841, Dimensions.mm),
    A2(420, 594, Dimensions.mm),
    A3(297, 420, Dimensions.mm),
    A4(210, 297, Dimensions.mm),
    A5(148, 210, Dimensions.mm),
    A6(105, 148, Dimensions.mm),
    A7(74, 105, Dimensions.mm),
    A8(52, 74, Dimensions.mm),
    A9(37, 52, Dimensions.mm),
    A10(26, 37, Dimensions.mm),

    B0(1000, 1414, Dimensions.mm),
    B1(707, 1000, Dimensions.mm),
    B2(500, 707, Dimensions.mm),
    B3(353, 500, Dimensions.mm),
    B4(250, 353, Dimensions.mm),
    B5(176, 250, Dimensions.mm),
    B6(125, 176, Dimensions.mm),
    B7(88, 125, Dimensions.mm),
    B8(62, 88, Dimensions.mm),
    B9(44, 62, Dimensions.mm),
    B10(31, 44, Dimensions.mm),

    C0(917, 1297, Dimensions.mm),
    C1(648, 917, Dimensions.mm),
    C2(458, 648, Dimensions.mm),
    C3(324, 458, Dimensions.mm),
    C4(229, 324, Dimensions.mm),
    C5(162, 229, Dimensions.mm),
    C6(114, 162, Dimensions.mm),
    C7(81, 114, Dimensions.mm),
    C8(57, 81, Dimensions.mm),
    C9(40, 57, Dimensions.mm),
    C10(28, 40, Dimensions.mm),

    InterBusinessCard(2.125f, 3.37f, Dimensions.in, R.string.pageSizeInterBusinessCard),
    UsBusinessCard(2, 3.5f, Dimensions.in, R.string.pageSizeUsBusinessCard),

    Letter(8.5f, 11, Dimensions.in, R.string.pageSizeLetter),
    GovLetter(8, 10.5f, Dimensions.in, R.string.pageSizeGovLetter),
    Legal(8.5f, 14, Dimensions.in, R.string.pageSizeLegal),
    JunLegal(5, 8, Dimensions.in, R.string.pageSizeJunLegal),
    Ledger(11, 17, Dimensions.in, R.string.pageSizeLedger);

    private float width;
    private float height;
    private Dimensions dim;
    /**
     * Only the four-argument constructor sets this, so sizes built without a resource keep the
     * default 0, which initText treats as having no resource.
     */
    private int resourceId;
    private String cachedString;

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public Dimensions dimension() {
        return dim;
    }

    private PageSize(final float width, final float height, final Dimensions dim, int resourceId) {
        this(width, height, dim);
        this.resourceId = resourceId;
    }

    private PageSize(final float width, final float height, final Dimensions dim) {
        this.dim = dim;
        this.width = width;
        this.height = height;
    }

    /**
     * Builds the display label once per constant and caches it. Because enum constants are shared,
     * later calls with any other Context keep the first text. Without a resource, the label comes
     * from the name, e.g. A4 becomes "A4 (210.0 x 297.0 " plus the unit name and ")", since floats
     * print with a decimal part.
     */
    public void initText(final Context ctx) {
        if (cachedString == null) {
            if (resourceId > 0) {
                // Custom is the only entry with a resource and no unit, so its label is the plain
                // string; sized entries pass width, height and the unit name as format arguments.
                if (dim == null) {
                    cachedString = ctx.getResources().getString(resourceId);
                } else {
                    cachedString = ctx.getResources().getString(resourceId, width, height, dim.name());
                }
            } else {
                if (dim == null) {
                    cachedString = name();
                } else {
                    cachedString = name() + " (" + width + " x " + height + " " + dim.name() + ")";
                }
            }
        }
    }

    @Override
    public String toString() {
        return cachedString == null ? name() : cachedString;
    }

}
