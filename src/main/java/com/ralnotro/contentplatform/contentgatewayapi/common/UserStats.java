package com.ralnotro.contentplatform.contentgatewayapi.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's quotas, filled by UserStatsMessageSerializer. The list is set to null when the
 * answer carries none.
 */
public class UserStats {
    public List<QuotaInfo> quotaInfoList = new ArrayList<QuotaInfo>();
}
