/*
 * Downloads newsletter text with an asynchronous GET that starts as soon as an instance is
 * constructed. When a non-null body arrives, its carriage returns are stripped and the text is
 * handed to the native engine's shared data under a fixed key. The error callback does nothing, so
 * a failed request leaves that shared value as it was.
 */
package com.obrerex.base.magicrampage;

import android.content.Context;

import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpPostResultListener;
import net.ixsabex.gs2d.HttpRequester;

class NewsletterDownloader
{
    private String url;

    NewsletterDownloader(Context context, ExceptionLogger exceptionLogger, String url)
    {
        // The field is assigned before the request starts because downloadLatestNewsletterAsync
        // reads url when it builds the request.
        this.url = url;
        downloadLatestNewsletterAsync(context, exceptionLogger);
    }

    private void downloadLatestNewsletterAsync(Context context, ExceptionLogger exceptionLogger)
    {
        // Send the GET request
        HttpRequester.getInstance(context, exceptionLogger).getAsync(null, context, url, null,
            exceptionLogger,
            new HttpPostResultListener() {
                @Override
                public void onResult(String result) {
                    setLatestNewsletterDeclaration(result);
                }
                @Override
                public void onError(Throwable e) {
                }
            }
        );
    }

    private void setLatestNewsletterDeclaration(String rawData)
    {
        // A null body is ignored, so the previously stored newsletter stays in shared data.
        if (rawData == null)
            return;

        // Removing every '\r' turns CRLF line endings into plain '\n', so "a\r\nb" becomes "a\nb"
        // before it reaches native code.
        String cleanData = rawData.replace("\r", "");

        GS2DJNI.setSharedData_safe("com.magicrampage.newsletter.latest", cleanData);
    }
}
