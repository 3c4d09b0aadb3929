/*
 * View contract the preview presenter calls to push a file's new last-update value to the screen.
 */
package com.fenvonia.ao.clean_architecture.presentation.preview;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface PreviewViewerView extends BaseView {

    void updateItemLastUpdateData(String relId, String fileId, String lastUpdateData);

}
