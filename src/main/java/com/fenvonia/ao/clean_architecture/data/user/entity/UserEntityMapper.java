/*
 * Converts API response objects for account activity, storage usage, email signature and user
 * usage into the app's domain and presentation entities. Each overloaded transform reads the
 * public fields of one input object and passes them to the target constructor. Only the
 * account-activity mapping loops over a list, substitutes a localized fallback and turns a text
 * flag into a boolean. The mapper holds no state, so one instance can serve any number of calls in
 * any order.
 */
package com.fenvonia.ao.clean_architecture.data.user.entity;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.email_signature.entities.EmailSignature;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.account_activity.entity.AccountActivity;
import com.fenvonia.ao.clean_architecture.presentation.account_activity.entity.AccountActivityContent;
import com.fenvonia.ao.clean_architecture.presentation.account_activity.entity.AccountActivityItem;
import com.fenvonia.ao.clean_architecture.presentation.storage_usage.entities.StorageUsage;
import com.fenvonia.ao.clean_architecture.presentation.storage_usage.entities.UserUsage;

import java.util.ArrayList;
import java.util.List;

public class UserEntityMapper {

    /**
     * Builds one AccountActivityContent per activityInfo entry, keeping source order, then wraps
     * the list with the response's currentIPAddress; an empty activityInfo yields an
     * AccountActivity with an empty list. The ResourceManager is consulted only for entries whose
     * accessDesc is null.
     */
    public AccountActivity transform(ApiAccountActivity apiAccountActivity, ResourceManager resourceManager) {

        List<AccountActivityItem> activityList = new ArrayList<>();

        for (ApiAccountActivityItem item: apiAccountActivity.activityInfo) {

            // A null description becomes the localized "unknown" string, while the other string
            // fields pass through as they arrive, null included.
            String accessDesc = item.accessDesc != null ? item.accessDesc : resourceManager.getLocalizedString(R.string.unknown);
            long accessTimeUTC = item.accessTimeUTC;
            long lastUsedDateUTC = item.lastUsedDateUTC;
            String countryISOCode = item.countryISOCode;
            String countryName = item.countryName;
            String ipAddress = item.ipAddress;
            String userAgent = item.userAgent;
            String activityInd = item.activityInd;
            // Only the exact, case-sensitive text "Y" means still logged in: "Y" gives true, while
            // null, "N" or "y" give false.
            boolean stillLoggedInFlag = false;
            if (item.stillLoggedInFlag != null && item.stillLoggedInFlag.equals("Y")) {
                stillLoggedInFlag = true;
            }

            activityList.add(new AccountActivityContent(accessDesc,
                    accessTimeUTC,
                    lastUsedDateUTC,
                    countryISOCode,
                    countryName,
                    ipAddress,
                    userAgent,
                    activityInd,
                    stillLoggedInFlag));
        }
        String currentIPAddress = apiAccountActivity.currentIPAddress;
        return new AccountActivity(activityList, currentIPAddress);
    }

    /**
     * Only the first element is read, and any others are ignored; the list must be non-empty,
     * since get(0) on an empty list throws IndexOutOfBoundsException.
     */
    public StorageUsage transform( List<ApiStorageUsage> apiStorageUsageList) {

        ApiStorageUsage apiStorageUsage = apiStorageUsageList.get(0);

        int companyId = apiStorageUsage.companyId;
        String companyName = apiStorageUsage.companyName;
        int totalFiles = apiStorageUsage.totalFiles;
        double totalSizeMb = apiStorageUsage.totalSizeMb;

        String userName = apiStorageUsage.userName;
        String displayFileName = apiStorageUsage.displayFileName;
        long storedDate = apiStorageUsage.storedDate;
        int sizeMb = apiStorageUsage.sizeMb;

        return new StorageUsage(companyId,
                companyName,
                totalFiles,
                totalSizeMb,userName,
                displayFileName,
                storedDate,
                sizeMb);
    }

    public EmailSignature transform(ApiEmailSignature apiEmailSignature) {

        boolean applySignatureFlag = apiEmailSignature.applySignatureFlag;
        String signatureHtml = apiEmailSignature.signatureHtml;

        return new EmailSignature(applySignatureFlag, signatureHtml);
    }

    public UserUsage transform(ApiUserUsage apiUserUsage) {

        int filesStored = apiUserUsage.filesStored;
        double storageUsedMb = apiUserUsage.storageUsedMb;
        int storageAllowanceMb = apiUserUsage.storageAllowanceMb;
        int emailSent = apiUserUsage.emailSent;
        int emailReceived = apiUserUsage.emailReceived;
        int notesMade = apiUserUsage.notesMade;

        return new UserUsage(filesStored,
                storageUsedMb,
                storageAllowanceMb,
                emailSent,
                emailReceived,
                notesMade);
    }
}
