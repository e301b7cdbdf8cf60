package cyrarex.android;

public final class R {
	public static final class id {
        public static final int none = 0x7f0b0014;

        public static final int left = 0x7f0b0021;
        public static final int top = 0x7f0b0023;
        public static final int right = 0x7f0b0022;
        public static final int bottom = 0x7f0b0020;

        public static final int leftToRight = 0x7f0b0037;
        public static final int topToBottom = 0x7f0b0038;

        public static final int horizontal = 0x7f0b0039;
        public static final int vertical = 0x7f0b003a;
    }
    public static final class attr {
        public static final int left = 0x7f0100c9;
        public static final int top = 0x7f0100ca;
        public static final int right = 0x7f0100cb;
        public static final int bottom = 0x7f0100cc;
        public static final int width = 0x7f0100cd;
        public static final int position = 0x7f0100ce;
        public static final int hemline = 0x7f0100cf;
        public static final int tall = 0x7f0100d0;
        public static final int radiusX = 0x7f0100d1;
        public static final int radiusY = 0x7f0100d2;
        public static final int radiusTopLeftX = 0x7f0100d3;
        public static final int radiusTopLeftY = 0x7f0100d4;
        public static final int radiusTopRightX = 0x7f0100d5;
        public static final int radiusTopRightY = 0x7f0100d6;
        public static final int radiusBottomRightX = 0x7f0100d7;
        public static final int radiusBottomRightY = 0x7f0100d8;
        public static final int radiusBottomLeftX = 0x7f0100d9;
        public static final int radiusBottomLeftY = 0x7f0100da;
        public static final int borderWidth = 0x7f01015a;
        public static final int borderColor = 0x7f01015b;
        public static final int shadowRadius = 0x7f01015c;
        public static final int shadowDx = 0x7f01015d;
        public static final int shadowDy = 0x7f01015e;
        public static final int shadowColor = 0x7f01015f;
        public static final int earseColorFilter = 0x7f010160;
        public static final int edgePath = 0x7f010161;
        public static final int defaultDrawable = 0x7f010162;
        public static final int waitingDrawable = 0x7f010163;
        public static final int defaultOnly = 0x7f010164;
        public static final int waitingDrawableDuration = 0x7f010165;
        public static final int waitingDrawableBehavior = 0x7f010166;
        public static final int layout_measureOrder = 0x7f010167;
        public static final int layout_drawOrder = 0x7f010168;
        public static final int contentLayout = 0x7f010169;
        public static final int lanesCount = 0x7f01016a;
        public static final int flowDirection = 0x7f01016b;
        public static final int headerViewLayout = 0x7f01016c;
        public static final int emptyViewLayout = 0x7f01016d;
        public static final int boundaryView = 0x7f01016e;
        public static final int anchorView = 0x7f01016f;
        public static final int orientation = 0x7f010173;
        public static final int initialSize = 0x7f010174;
        public static final int offsetToSizeRate = 0x7f010175;
        public static final int sizeTriggerWorking = 0x7f010176;
        public static final int sizeWhenWorking = 0x7f010177;
        public static final int shrinkingDurationInMill = 0x7f010178;
    }

    public static final class styleable {
        public static final int[] Drawing_Path_Padding = {
            0x7f0100c9, 0x7f0100ca, 0x7f0100cb, 0x7f0100cc
        };
        public static final int Drawing_Path_Padding_left = 0;
        public static final int Drawing_Path_Padding_top = 1;
        public static final int Drawing_Path_Padding_right = 2;
        public static final int Drawing_Path_Padding_bottom = 3;
        public static final int[] Drawing_Path_Size = {
            0x7f0100cd
        };
        public static final int Drawing_Path_Size_width = 0;
        public static final int[] Drawing_RectPath_Angle = {
            0x7f0100ce, 0x7f0100cf, 0x7f0100d0
        };
        public static final int Drawing_RectPath_Angle_position = 0;
        public static final int Drawing_RectPath_Angle_hemline = 1;
        public static final int Drawing_RectPath_Angle_tall = 2;
        public static final int[] Drawing_RectPath_Corner = {
            0x7f0100d1, 0x7f0100d2, 0x7f0100d3, 0x7f0100d4,
            0x7f0100d5, 0x7f0100d6, 0x7f0100d7, 0x7f0100d8,
            0x7f0100d9, 0x7f0100da
        };
        public static final int Drawing_RectPath_Corner_radiusX = 0;
        public static final int Drawing_RectPath_Corner_radiusY = 1;
        public static final int Drawing_RectPath_Corner_radiusTopLeftX = 2;
        public static final int Drawing_RectPath_Corner_radiusTopLeftY = 3;
        public static final int Drawing_RectPath_Corner_radiusTopRightX = 4;
        public static final int Drawing_RectPath_Corner_radiusTopRightY = 5;
        public static final int Drawing_RectPath_Corner_radiusBottomRightX = 6;
        public static final int Drawing_RectPath_Corner_radiusBottomRightY = 7;
        public static final int Drawing_RectPath_Corner_radiusBottomLeftX = 8;
        public static final int Drawing_RectPath_Corner_radiusBottomLeftY = 9;
        public static final int[] Widget_ClippedEdgeLayout = {
            0x7f01015a, 0x7f01015b, 0x7f01015c, 0x7f01015d,
            0x7f01015e, 0x7f01015f, 0x7f010160
        };
        public static final int Widget_ClippedEdgeLayout_borderWidth = 0;
        public static final int Widget_ClippedEdgeLayout_borderColor = 1;
        public static final int Widget_ClippedEdgeLayout_shadowRadius = 2;
        public static final int Widget_ClippedEdgeLayout_shadowDx = 3;
        public static final int Widget_ClippedEdgeLayout_shadowDy = 4;
        public static final int Widget_ClippedEdgeLayout_shadowColor = 5;
        public static final int Widget_ClippedEdgeLayout_earseColorFilter = 6;
        public static final int[] Widget_CustomPathEdgeLayout = {
            0x7f010161
        };
        public static final int Widget_CustomPathEdgeLayout_edgePath = 0;
        public static final int[] Widget_ExtendedImageView = {
            0x7f010162, 0x7f010163, 0x7f010164, 0x7f010165,
            0x7f010166
        };
        public static final int Widget_ExtendedImageView_defaultDrawable = 0;
        public static final int Widget_ExtendedImageView_waitingDrawable = 1;
        public static final int Widget_ExtendedImageView_defaultOnly = 2;
        public static final int Widget_ExtendedImageView_waitingDrawableDuration = 3;
        public static final int Widget_ExtendedImageView_waitingDrawableBehavior = 4;
        public static final int[] Widget_ExtendedLinearLayout_Layout = {
            0x7f010167, 0x7f010168
        };
        public static final int Widget_ExtendedLinearLayout_Layout_layout_measureOrder = 0;
        public static final int Widget_ExtendedLinearLayout_Layout_layout_drawOrder = 1;
        public static final int[] Widget_LayoutWrapperView = {
            0x7f010169
        };
        public static final int Widget_LayoutWrapperView_contentLayout = 0;
        public static final int[] Widget_ListViewWithLanes = {
            0x7f01016a, 0x7f01016b, 0x7f01016c, 0x7f01016d
        };
        public static final int Widget_ListViewWithLanes_lanesCount = 0;
        public static final int Widget_ListViewWithLanes_flowDirection = 1;
        public static final int Widget_ListViewWithLanes_headerViewLayout = 2;
        public static final int Widget_ListViewWithLanes_emptyViewLayout = 3;
        public static final int[] Widget_OverflowView = {
            0x7f01016e, 0x7f01016f
        };
        public static final int Widget_OverflowView_boundaryView = 0;
        public static final int Widget_OverflowView_anchorView = 1;
        public static final int[] Widget_ShrinkingView = {
            0x7f010173, 0x7f010174, 0x7f010175, 0x7f010176,
            0x7f010177, 0x7f010178
        };
        public static final int Widget_ShrinkingView_orientation = 0;
        public static final int Widget_ShrinkingView_initialSize = 1;
        public static final int Widget_ShrinkingView_offsetToSizeRate = 2;
        public static final int Widget_ShrinkingView_sizeTriggerWorking = 3;
        public static final int Widget_ShrinkingView_sizeWhenWorking = 4;
        public static final int Widget_ShrinkingView_shrinkingDurationInMill = 5;
    };
    public static final class style {
        public static final int Widget_Defaults_ListViewWithLanes = 0x7f08017a;
        public static final int Widget_Defaults_ShrinkingView = 0x7f08017b;
    };

}
