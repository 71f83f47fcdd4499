package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.common.ApiInfo;
import com.ralnotro.middleware.application.Application;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ApiInfoTest
{
    @Test
    void readsBuildInformationFromReleaseProperties()
    {
        ApiInfo apiInfo = new ContentGatewayClient(new Application()).getApiInfo();
        assertEquals("1.0.0", apiInfo.apiVersion);
        assertEquals("2024-06-03 12:00:00", apiInfo.apiBuildDateTime);
        assertEquals("2.1.0", apiInfo.middlewareVersion);
        assertEquals("2024-05-20 09:30:00", apiInfo.middlewareBuildDateTime);
    }

    @Test
    void formatsReleaseTags()
    {
        assertEquals("3.12.1", ContentGatewayClient.formatReleaseVersion("RELEASE_3_12_1"));
        assertNull(ContentGatewayClient.formatReleaseVersion(null));
    }
}
