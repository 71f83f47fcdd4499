/*
 * Checks that the client reports build information that matches the project's pom.xml (the same
 * version for the API and the middleware, one build time for both in a fixed format) and that
 * release tags become dotted versions.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.common.ApiInfo;
import com.ralnotro.middleware.application.Application;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ApiInfoTest
{
    @Test
    void readsBuildInformationThatTheBuildFilledIn() throws Exception
    {
        // The non-greedy group takes the version right after the contentgatewayapi artifactId, and
        // pom.xml is read relative to the working directory, so the test must run from the project
        // root.
        Matcher pomVersion = Pattern.compile("<artifactId>contentgatewayapi</artifactId>\\s*<version>(.+?)</version>")
                                    .matcher(Files.readString(Path.of("pom.xml")));
        assertTrue(pomVersion.find());

        ApiInfo apiInfo = new ContentGatewayClient(new Application()).getApiInfo();
        assertEquals(pomVersion.group(1), apiInfo.apiVersion);
        assertEquals(pomVersion.group(1), apiInfo.middlewareVersion);
        // parse throws if the text does not fit the pattern, which fails the test without an
        // assertion.
        LocalDateTime.parse(apiInfo.apiBuildDateTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        assertEquals(apiInfo.apiBuildDateTime, apiInfo.middlewareBuildDateTime);
    }

    @Test
    void formatsReleaseTags()
    {
        assertEquals("3.12.1", ContentGatewayClient.formatReleaseVersion("RELEASE_3_12_1"));
        // A null tag gives null rather than throwing.
        assertNull(ContentGatewayClient.formatReleaseVersion(null));
    }
}
