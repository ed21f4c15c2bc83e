// Stand-in for MagicIndicator (...commonnavigator.abs.IPagerIndicator): the mark under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageSelected(int position);

    /** Where each title lies, in title order, once the titles are laid out. */
    void onPositionDataProvide(List<PositionData> dataList);
}
