/*
 * Maps each styleable attribute group to an int array of attribute resource ids, and each
 * attribute name to its index in that array. A group's index constants count up from 0 in the same
 * order as its array, so an index means something only against the array declared just after it.
 * Android's obtainStyledAttributes returns a TypedArray in the order of the id array passed to it,
 * which is how such index pairs are read.
 */
package com.valvivo.borrowmanagement;

/**
 * Styleable attribute arrays and the offsets of each attribute within them.
 */
public final class ResourceIds {
    /**
     * Holder whose members are all static final constants, grouped by styleable name.
     */
    public static final class Styleable {
        /**
         * Indices 0 and 1 pick the first and second id of the CircleImageView array below.
         */
        public static final int CircleImageView_border_width = 0x0;
        public static final int CircleImageView_border_color = 0x1;
        /**
         * Two ids matching the two index constants above; reordering them would swap what
         * border_width and border_color read.
         */
        public static final int[] CircleImageView = {
                0x7f010001, 0x7f010002
        };
        /**
         * Fourteen indices, 0x0 through 0xd, paired with the fourteen ids of PercentLayout_Layout.
         */
        public static final int PercentLayout_Layout_layout_widthPercent = 0x0;
        public static final int PercentLayout_Layout_layout_heightPercent = 0x1;
        public static final int PercentLayout_Layout_layout_marginPercent = 0x2;
        public static final int PercentLayout_Layout_layout_marginLeftPercent = 0x3;
        public static final int PercentLayout_Layout_layout_marginTopPercent = 0x4;
        public static final int PercentLayout_Layout_layout_marginRightPercent = 0x5;
        public static final int PercentLayout_Layout_layout_marginBottomPercent = 0x6;
        public static final int PercentLayout_Layout_layout_marginStartPercent = 0x7;
        public static final int PercentLayout_Layout_layout_marginEndPercent = 0x8;
        public static final int PercentLayout_Layout_layout_textSizePercent = 0x9;
        public static final int PercentLayout_Layout_layout_maxWidthPercent = 0xa;
        public static final int PercentLayout_Layout_layout_maxHeightPercent = 0xb;
        public static final int PercentLayout_Layout_layout_minWidthPercent = 0xc;
        public static final int PercentLayout_Layout_layout_minHeightPercent = 0xd;
        /**
         * Order must stay in step with the indices: index 0xa, maxWidthPercent, reads the eleventh
         * id.
         */
        public static final int[] PercentLayout_Layout = {
                0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
                0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
                0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
                0x7f01000f, 0x7f010010
        };
        /**
         * Eighteen indices; 0x10 is 16 and 0x11 is 17 in decimal, the last two slots of the array
         * below.
         */
        public static final int RoundCornerProgress_title = 0x0;
        public static final int RoundCornerProgress_progress = 0x1;
        public static final int RoundCornerProgress_backgroundPadding = 0x2;
        public static final int RoundCornerProgress_backgroundRadius = 0x3;
        public static final int RoundCornerProgress_maxProgress = 0x4;
        public static final int RoundCornerProgress_iconSrc = 0x5;
        public static final int RoundCornerProgress_iconSize = 0x6;
        public static final int RoundCornerProgress_iconPadding = 0x7;
        public static final int RoundCornerProgress_headerColor = 0x8;
        public static final int RoundCornerProgress_progressColor = 0x9;
        public static final int RoundCornerProgress_backgroundColor = 0xa;
        public static final int RoundCornerProgress_textProgressColor = 0xb;
        public static final int RoundCornerProgress_textProgress = 0xc;
        public static final int RoundCornerProgress_textProgressUnit = 0xd;
        public static final int RoundCornerProgress_textProgressSize = 0xe;
        public static final int RoundCornerProgress_textProgressWidth = 0xf;
        public static final int RoundCornerProgress_textProgressPadding = 0x10;
        public static final int RoundCornerProgress_autoTextChange = 0x11;
        /**
         * Eighteen ids, one per index constant above.
         */
        public static final int[] RoundCornerProgress = {
                0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
                0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
                0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
                0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
                0x7f010021, 0x7f010022
        };
        /**
         * Eight indices, 0 through 7, for the eight ids of RoundProgressBar.
         */
        public static final int RoundProgressBar_roundColor = 0x0;
        public static final int RoundProgressBar_roundProgressColor = 0x1;
        public static final int RoundProgressBar_roundWidth = 0x2;
        public static final int RoundProgressBar_textColor = 0x3;
        public static final int RoundProgressBar_textSize = 0x4;
        public static final int RoundProgressBar_max = 0x5;
        public static final int RoundProgressBar_textIsDisplayable = 0x6;
        public static final int RoundProgressBar_style = 0x7;
        public static final int[] RoundProgressBar = {
                0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
                0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a
        };
        /**
         * Fifteen indices, 0x0 through 0xe.
         */
        public static final int SlidingMenu_rightPadding = 0x0;
        public static final int SlidingMenu_mode = 0x1;
        public static final int SlidingMenu_viewAbove = 0x2;
        public static final int SlidingMenu_viewBehind = 0x3;
        public static final int SlidingMenu_behindOffset = 0x4;
        public static final int SlidingMenu_behindWidth = 0x5;
        public static final int SlidingMenu_behindScrollScale = 0x6;
        public static final int SlidingMenu_touchModeAbove = 0x7;
        public static final int SlidingMenu_touchModeBehind = 0x8;
        public static final int SlidingMenu_shadowDrawable = 0x9;
        public static final int SlidingMenu_shadowWidth = 0xa;
        public static final int SlidingMenu_fadeEnabled = 0xb;
        public static final int SlidingMenu_fadeDegree = 0xc;
        public static final int SlidingMenu_selectorEnabled = 0xd;
        public static final int SlidingMenu_selectorDrawable = 0xe;
        /**
         * The first id is lower than the rest and outside their running sequence, but position
         * alone decides the pairing, so it belongs to rightPadding at index 0.
         */
        public static final int[] SlidingMenu = {
                0x7f010000, 0x7f01002b, 0x7f01002c, 0x7f01002d,
                0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031,
                0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035,
                0x7f010036, 0x7f010037, 0x7f010038
        };
        /**
         * Two indices for the normal and selected entries.
         */
        public static final int TabButton_normal_bg_res = 0x0;
        public static final int TabButton_selected_bg_res = 0x1;
        public static final int[] TabButton = {
                0x7f010039, 0x7f01003a
        };
        /**
         * Single-entry groups such as this one use only index 0.
         */
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0x0;
        public static final int[] ViewPagerIndicator = {
                0x7f01003b
        };
        /**
         * Index 0 pairs with the only id in swipelistviewstyle.
         */
        public static final int swipelistviewstyle_right_width = 0x0;
        public static final int[] swipelistviewstyle = {
                0x7f01003c
        };
        /**
         * Width is read from slot 0 and height from slot 1.
         */
        public static final int zxing_camera_preview_zxing_framing_rect_width = 0x0;
        public static final int zxing_camera_preview_zxing_framing_rect_height = 0x1;
        public static final int[] zxing_camera_preview = {
                0x7f01003d, 0x7f01003e
        };
        /**
         * Four indices for the four ids of zxing_finder, in the same order.
         */
        public static final int zxing_finder_zxing_possible_result_points = 0x0;
        public static final int zxing_finder_zxing_result_view = 0x1;
        public static final int zxing_finder_zxing_viewfinder_laser = 0x2;
        public static final int zxing_finder_zxing_viewfinder_mask = 0x3;
        public static final int[] zxing_finder = {
                0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042
        };
        /**
         * Single index for the one-id zxing_view group, the last group in the holder.
         */
        public static final int zxing_view_zxing_scanner_layout = 0x0;
        public static final int[] zxing_view = {
                0x7f010043
        };
    }
}
