/*
 * Fetches a firmware archive over HTTP, or reuses a copy already in the app cache directory, and
 * hands the listener a bootloader archive and an application archive. start() decides between the
 * cache and a download. A download is saved by unpackFirmware. Both paths then go through
 * resolveZipFile, which passes a .zip through unchanged or splits a .tar into two zips via
 * convertTarToZip and isWantedEntry. Failures reach the listener's onFailure as AuthException.
 * Lookup, download and conversion all work inside the context's cache directory and address files
 * there by name.
 */
package com.estimote.sdk.connection.internal.dfu;

import android.content.Context;

import com.estimote.sdk.exception.AuthException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import okio.BufferedSink;
import okio.Okio;
import org.kamranzafar.jtar.TarEntry;
import org.kamranzafar.jtar.TarInputStream;
import com.estimote.sdk.util.FeatureFlag;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FirmwareDownloader
{
    /**
     * Tar entry names copied into the bootloader zip; filled by the static block at the end of the
     * class. manifest.json is in both sets, so each zip gets its own copy.
     */
    private static final Set<String> BOOTLOADER_FILES = new HashSet<>();
    /**
     * Tar entry names copied into the application zip.
     */
    private static final Set<String> APPLICATION_FILES = new HashSet<>();

    /**
     * One client per downloader, configured in the constructor; each start() that misses the cache
     * enqueues one request on it.
     */
    private final OkHttpClient client;
    private final String firmwareUrl;
    private final FirmwareListener listener;
    /**
     * Supplies the cache directory in which downloads are saved, looked up and converted.
     */
    private final Context context;

    public FirmwareDownloader(Context context, String firmwareUrl, FirmwareListener listener)
    {
        this.firmwareUrl = firmwareUrl;
        this.listener = listener;
        this.context = context;

        // Connect, write and read each time out after 30 seconds; a timeout reaches the callback's
        // onFailure as an IOException.
        this.client = new OkHttpClient();
        this.client.setConnectTimeout(30, TimeUnit.SECONDS);
        this.client.setWriteTimeout(30, TimeUnit.SECONDS);
        this.client.setReadTimeout(30, TimeUnit.SECONDS);

        // HTTP/2 may be negotiated, and HTTP/1.1 stays in the list because OkHttp requires it.
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        protocols.add(Protocol.HTTP_2);
        this.client.setProtocols(protocols);
    }

    /**
     * Converts .tar file to .zip and saves it in the cache directory.
     *
     * @param tarred     - Source .tar file
     * @param bootloader - If true will remove all application files from tar, If false will remove all bootloader files
     */
    private File convertTarToZip(File tarred, boolean bootloader)
    {
        TarInputStream tarIn = null;
        ZipOutputStream zipOut = null;
        try
        {
            Preconditions.checkNotNull(tarred);

            if (!tarred.exists())
            {
                throw new IOException("Firmware file does not exist");
            }

            // Drops the last extension and adds a suffix per half: fw-3.2.0.tar becomes
            // fw-3.2.0-bl.zip or fw-3.2.0-app.zip. The two calls from resolveZipFile therefore
            // write separate files, and a rerun overwrites them. resolveZipFile only calls this
            // for names ending in .tar, so the name always contains a dot.
            File zipFile = new File(this.context.getCacheDir(), tarred.getName()
                    .substring(0, tarred.getName().lastIndexOf(".")) + (bootloader ? "-bl.zip" : "-app.zip"));

            tarIn = new TarInputStream(new BufferedInputStream(new FileInputStream(tarred)));

            TarEntry tarEntry;
            zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

            // Unwanted entries are skipped without reading their bytes; getNextEntry moves past
            // them.
            while ((tarEntry = tarIn.getNextEntry()) != null)
            {
                byte[] buffer = new byte[2048];

                if (isWantedEntry(tarEntry.getName(), bootloader))
                {
                    // Only reached while building the bootloader zip, because bootloader.dat is
                    // only in BOOTLOADER_FILES; its content is stored under the name system.dat.
                    if (tarEntry.getName().equals("bootloader.dat"))
                    {
                        tarEntry.setName("system.dat");
                    }

                    Logger.d("convertTarFileToZip() -> Adding file to zip: " + tarEntry.getName());
                    ZipEntry zipEntry = new ZipEntry(tarEntry.getName());
                    zipOut.putNextEntry(zipEntry);

                    int size;
                    // Copies the current entry in chunks of up to 2048 bytes until the tar stream
                    // returns -1 at the end of that entry.
                    while ((size = tarIn.read(buffer)) != -1)
                    {
                        zipOut.write(buffer, 0, size);
                    }
                }
            }

            // Closed here so the zip's central directory is written before the file length is
            // logged and the file is returned; the finally block then closes both streams again
            // quietly.
            zipOut.flush();
            zipOut.close();
            tarIn.close();

            Logger.d("convertTarFileToZip() -> filesize=" + zipFile.length() + " filename=" + zipFile
                    .getCanonicalPath());

            return zipFile;
        }
        catch (IOException e)
        {
            // Any IO failure, including a missing source file, is rethrown as an unchecked
            // AuthException, which start() passes to the listener.
            Logger.e("Error while converting firmware file from .tar to .zip", e);
            throw new AuthException("Error while converting firmware file from .tar to .zip", e);
        }
        finally
        {
            closeQuietly(zipOut);
            closeQuietly(tarIn);
        }
    }

    /**
     * Logs a failed close instead of throwing, so cleanup cannot replace the exception already
     * being handled.
     */
    private static void closeQuietly(Closeable closeable)
    {
        if (closeable == null)
        {
            return;
        }
        try
        {
            closeable.close();
        }
        catch (IOException e)
        {
            Logger.e("Could not close stream", e);
        }
    }

    /**
     * Finds cached file if possible on filesystem
     *
     * @param firmwareUrl firmware url
     * @return File or null if file is not cached
     */
    private File findCachedFile(String firmwareUrl)
    {
        Preconditions.checkNotNull(firmwareUrl);

        // Keeps everything after the last '/', so a URL whose path ends in /files/fw.tar matches a
        // cached file named fw.tar.
        String fileName = firmwareUrl.substring(firmwareUrl.lastIndexOf("/") + 1, firmwareUrl.length());

        // Only a regular file whose name equals that last segment matches; the first match is
        // returned, otherwise null.
        for (File child : context.getCacheDir().listFiles())
        {
            if (child.isFile() && child.getName().equals(fileName))
            {
                return child;
            }
        }

        return null;
    }

    /**
     * Unpacks http response from server into file in cache directory
     *
     * @param response server response
     * @param fileName file name where response should be saved
     * @return unpacked file
     */
    private File unpackFirmware(Response response, String fileName) throws IOException
    {
        File file = new File(this.context.getCacheDir(), fileName);
        BufferedSink bufferedSink = null;
        try
        {
            // Streams the whole body to disk; close() flushes the buffer before the file size is
            // logged below.
            bufferedSink = Okio.buffer(Okio.sink(file));
            bufferedSink.writeAll(response.body().source());
            bufferedSink.close();
        }
        catch (IOException e)
        {
            // On a write failure the partial file is deleted, so the cache keeps no truncated
            // archive under the firmware's name, and the error is rethrown to onResponse.
            closeQuietly(bufferedSink);
            file.delete();
            throw e;
        }
        finally
        {
            // The body is closed whether the write succeeded or failed.
            closeQuietly(response.body());
        }

        Logger.d("UnpackFirmwareFile() -> unpacked file: " + file.getName() + " (size = " + file.length() + ")");

        return file;
    }

    public static String getFileNameFromUrl(String url)
    {
        // Takes the text after the last '/' (char code 47), then cuts at the first '?' and at the
        // first '#'. For example, a URL ending in /fw/v2.tar?t=1#top gives v2.tar.
        return url.substring(url.lastIndexOf(47) + 1).split("\\?")[0].split("#")[0];
    }

    public void start()
    {
        File cachedFile = findCachedFile(this.firmwareUrl);

        // A cached copy is used only when the feature flag is not set. In that case both halves
        // are resolved synchronously on the caller's thread.
        if (!FeatureFlag.DISABLE_FIRMWARE_CACHING.isSet(this.context) && cachedFile != null)
        {
            Logger.v("start() -> using cached firmware file");

            try
            {
                // A cached .tar is converted again on every start, rewriting both zips; a cached
                // .zip is passed as both files.
                File bootloaderBinary = resolveZipFile(cachedFile, true);
                File systemBinary = resolveZipFile(cachedFile, false);

                this.listener.onSuccess(bootloaderBinary, systemBinary);
            }
            catch (AuthException e)
            {
                this.listener.onFailure(e);
            }
        }
        else
        {
            Logger.v("start() -> downloading firmware file");

            Request request = new Request.Builder()
                    .url(this.firmwareUrl)
                    .build();

            // enqueue returns at once and the callbacks run on OkHttp's background thread, so on
            // this path the listener is called off the caller's thread.
            this.client.newCall(request)
                    .enqueue(new Callback()
                    {
                        @Override
                        public void onFailure(Request call, IOException exception)
                        {
                            listener.onFailure(new AuthException("Could not download firmware", exception));
                        }

                        @Override
                        public void onResponse(Response response)
                        {
                            Logger.d(response.toString());

                            try
                            {
                                // A non-2xx response closes its body and goes through the
                                // IOException handler below; for example, a 404 reaches the
                                // listener as "Could not download firmware, code: 404".
                                if (!response.isSuccessful())
                                {
                                    response.body().close();
                                    throw new IOException("Could not download firmware, code: " + response.code());
                                }

                                String fileName = getFileNameFromUrl(firmwareUrl);
                                // Saved under the URL's last path segment, so a later start finds
                                // it through findCachedFile when the URL has no query or fragment.
                                File tarFile = unpackFirmware(response, fileName);

                                File bootloaderFile = resolveZipFile(tarFile, true);
                                File systemFile = resolveZipFile(tarFile, false);

                                listener.onSuccess(bootloaderFile, systemFile);
                            }
                            catch (IOException e)
                            {
                                // The message of the IOException is kept, but not its cause.
                                listener.onFailure(new AuthException(e.getMessage()));
                            }
                            catch (AuthException e)
                            {
                                // Conversion and format errors from resolveZipFile are already
                                // AuthExceptions and pass through unchanged.
                                listener.onFailure(e);
                            }
                        }
                    });
        }
    }

    /**
     * Resolves download file. If is downloaded in .tar format then tar will be converted to .zip.
     *
     * @param bootloader - If true will resolve bootloader binary, else will resolve application binary.
     */
    private File resolveZipFile(File file, boolean bootloader)
    {
        // Chooses by extension only: a .tar is split by convertTarToZip, a .zip is returned
        // unchanged for either half, and any other name, such as fw.bin, throws AuthException.
        if (file.getName().endsWith(".tar"))
        {
            return convertTarToZip(file, bootloader);
        }
        else if (!file.getName().endsWith(".zip"))
        {
            throw new AuthException("Downloaded firmware file is in wrong format");
        }

        return file;
    }

    /**
     * Exact, case-sensitive match of the tar entry name against the set for the chosen half.
     */
    private boolean isWantedEntry(String fileName, boolean bootloader)
    {
        if (bootloader)
        {
            return BOOTLOADER_FILES.contains(fileName);
        }
        else
        {
            return APPLICATION_FILES.contains(fileName);
        }
    }

    /**
     * Receives the outcome of start(): either the bootloader and application archives, which are
     * the same file when a .zip was fetched, or an AuthException.
     */
    public interface FirmwareListener
    {
        void onSuccess(File bootloaderFile, File systemFile);

        void onFailure(AuthException authException);
    }

    /**
     * convertTarToZip copies only the names listed here, so a new file in the firmware tar must be
     * added here to reach either zip.
     */
    static
    {
        BOOTLOADER_FILES.add("bootloader.hex");
        BOOTLOADER_FILES.add("manifest.json");
        BOOTLOADER_FILES.add("bootloader.dat");
        BOOTLOADER_FILES.add("system.dat");

        APPLICATION_FILES.add("application.hex");
        APPLICATION_FILES.add("manifest.json");
        APPLICATION_FILES.add("application.dat");

    }
}
