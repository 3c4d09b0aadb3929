/*
 * Data-source contract for the item-details interactor. It supplies local info merged into server
 * file lists, e-sign email ids and recipients, e-sign status updates, and reloads of a
 * conversation item. It also provides the e-sign details read from an incoming Uri.
 */
package com.fenvonia.ao.clean_architecture.domain.item_details;

import android.net.Uri;

import com.fenvonia.ao.clean_architecture.data.item_details.entity.EmailESignDetailsItem;
import com.fenvonia.ao.clean_architecture.presentation.item_details.e_sign.ESignRecipient;
import com.fenvonia.ao.io.models.vault.FileInfo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface ItemDetailsRepository {
    Single<List<FileInfo>> getLocalInfo(List<FileInfo> serverList);

    Single<String> getESignEmailId(String fileId);

    Single<List<ESignRecipient>> getESignRecipients(List<String> fileIds);

    Completable updateConverseFileESignStatus(String fileId, String signingBy, String action, String emailAddress);

    /**
     * Completes once the reload finishes; the interactor passes the fixed type "E" with a
     * conversation id here.
     */
    Completable getConverseItemData(String type, String originalMessageId);

    /**
     * Starting point of the interactor's e-sign consistency check: the role, flag lists, file ids
     * and conversation id it reads all come from this item.
     */
    Single<EmailESignDetailsItem> getEmailESignDetails(Uri data);
}
