/*
 * Fetches the rescue and primary firmware files as text over HTTP with OkHttp, sending both calls
 * at once, each with its own asynchronous callback. Each body is stored under the object's lock,
 * and notifyIfComplete reports success once both are present. Any network error, non-success
 * status or body read error goes to reportFailure. The shared reported flag, guarded by the same
 * lock, lets at most one of onSuccess or onFailure fire per downloader.
 */
package com.estimote.sdk.connection.internal.firmware;

import com.estimote.sdk.beacon.FirmwareDownload;
import com.estimote.sdk.exception.AuthException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FirmwareDownloader {

  public interface DownloadCallback {
    void onFailure(AuthException exception);
    void onSuccess(String rescueFirmware, String primaryFirmware);
  }

  private final FirmwareDownload config;
  private final DownloadCallback callback;
  private final OkHttpClient client;
  /**
   * Flips to true on the first outcome, and later results from the other request are ignored: a
   * 404 on the rescue file followed by a good primary body reports only the failure.
   */
  private boolean reported;
  private String rescueBody;
  private String primaryBody;

  public FirmwareDownloader(FirmwareDownload config, DownloadCallback callback) {
    this.config = config;
    this.callback = callback;
    client = new OkHttpClient();
    // The connect, write and read phases may each take up to 30 seconds before the call fails
    // through onFailure.
    client.setConnectTimeout(30, TimeUnit.SECONDS);
    client.setWriteTimeout(30, TimeUnit.SECONDS);
    client.setReadTimeout(30, TimeUnit.SECONDS);
    // Limits protocol negotiation to HTTP/1.1 and HTTP/2.
    List<Protocol> protocols = new ArrayList<Protocol>();
    protocols.add(Protocol.HTTP_1_1);
    protocols.add(Protocol.HTTP_2);
    client.setProtocols(protocols);
    reported = false;
  }

  public void start() {
    Request rescueRequest = new Request.Builder()
      .url(config.rescueUrl).build();
    Request primaryRequest = new Request.Builder()
      .url(config.url).build();

    // Both requests are enqueued without waiting, so they may finish in either order, on OkHttp's
    // threads rather than the caller's.
    client.newCall(rescueRequest).enqueue(new Callback() {
      @Override
      public void onFailure(Request request, IOException e) {
        reportFailure(e);
      }
      @Override
      public void onResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
          // Closing the unread body releases the connection before the status is reported as an
          // IOException.
          response.body().close();
          reportFailure(new IOException("Unexpected HTTP status " + response.code()));
          return;
        }
        String body;
        try {
          body = response.body().string();
        } catch (IOException e) {
          reportFailure(e);
          return;
        }
        // The lock makes this write visible to notifyIfComplete, which may run on the other
        // request's thread.
        synchronized (FirmwareDownloader.this) {
          rescueBody = body;
        }
        notifyIfComplete();
      }
    });

    client.newCall(primaryRequest).enqueue(new Callback() {
      @Override
      public void onFailure(Request request, IOException e) {
        reportFailure(e);
      }
      @Override
      public void onResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
          response.body().close();
          reportFailure(new IOException("Unexpected HTTP status " + response.code()));
          return;
        }
        String body;
        try {
          body = response.body().string();
        } catch (IOException e) {
          reportFailure(e);
          return;
        }
        synchronized (FirmwareDownloader.this) {
          primaryBody = body;
        }
        notifyIfComplete();
      }
    });
  }

  private synchronized void reportFailure(Exception exception) {
    if (!reported) {
      reported = true;
      callback.onFailure(new AuthException("Could not download firmware", exception));
    }
  }

  // Reports success only once both firmware files have arrived.
  private synchronized void notifyIfComplete() {
    if (!reported && rescueBody != null && primaryBody != null) {
      reported = true;
      callback.onSuccess(rescueBody, primaryBody);
    }
  }
}
