// Stand-in for MagicIndicator (...commonnavigator.model.PositionData): horizontal bounds of one title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft;
    public int mRight;

    public int horizontalCenter() {
        return (mLeft + mRight) / 2;
    }
}
