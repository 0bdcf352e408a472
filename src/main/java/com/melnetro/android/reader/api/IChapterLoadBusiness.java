/*
 * Contract for chapter-loading callbacks: load a chapter in a given direction, undo a cancelled
 * load, fetch the images of online chapters, and release resources on destroy.
 */
package com.melnetro.android.reader.api;

import com.melnetro.android.reader.ReaderDirection;
import com.melnetro.android.reader.model.EpubOnlineInfo;
import com.melnetro.android.reader.view.CancelType;

import java.util.List;

public interface IChapterLoadBusiness {

    /**
     * 需要加载章节时的业务
     */
    public void onChapterLoadNeeded(ReaderDirection direction
            , boolean isDirectionForward);

    /**
     * onChapterLoadRevert
     * @param cancelType
     */
    public void onChapterLoadRevert(CancelType cancelType);

    /**
     * 下载章节中的图片
     */
    public void downloadEpubImgs(List<EpubOnlineInfo> infoList);

    public void onDestroy();

}
