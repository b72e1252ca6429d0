/*
 * Computes two hex fingerprints of the running app: one over the bytes of its installed APK file
 * and one over its first signing certificate. Both methods ask PackageManager for the app's own
 * package info, feed bytes into a MessageDigest, and turn each digest byte into two lowercase hex
 * digits. Both return null when the package or algorithm lookup fails.
 */
package net.talrarel.expresso.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.talrarel.expresso.R;

public class AppHashUtil {
    public static String getApkHash(Context context) {
        String checkSum = null;

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            // GET_META_DATA only serves to reach applicationInfo, whose sourceDir is the file path
            // of the installed APK read below.
            ApplicationInfo appInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo;
            String appFile = appInfo.sourceDir;

            int length;
            byte[] bufferForApkFile = new byte[2048];

            FileInputStream fileInputStreamForApkFile = new FileInputStream(appFile);
            // The algorithm name comes from a string resource, so the hash follows that resource's
            // value; an unknown name goes to the NoSuchAlgorithmException branch and yields null.
            MessageDigest digestForApkMD5 = MessageDigest.getInstance(context.getString(R.string.MD5));

            digestForApkMD5.reset();

            // Reads up to 2048 bytes per pass and digests only the count actually read, so a short
            // final chunk adds no stale bytes left in the buffer.
            while( (length = fileInputStreamForApkFile.read(bufferForApkFile)) != -1) {
                digestForApkMD5.update(bufferForApkFile, 0, length);
            }
            byte[] bytes = digestForApkMD5.digest();

            checkSum = "";
            for (byte aByte : bytes) {
                // Adding 0x100 forces three hex digits so that substring(1) keeps a leading zero:
                // byte 0x0A gives 266, then "10a", then "0a"; byte -1 gives 255+256=511, then
                // "1ff", then "ff".
                checkSum += Integer.toString((aByte & 0xff) + 0x100, 16).substring(1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null if any caught exception occurs before the digest is finished, including an
        // IOException while reading the file.
        return checkSum;
    }

    public static String getAppSignatureHash(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        Signature[] signatures = null;
        try {
            // Only the first signature is hashed; SHA-256 gives 32 bytes, so the returned text is
            // 64 hex characters.
            signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;

            Signature signature = signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(signature.toByteArray());

            byte[] cert = md.digest();

            String cert_text = "";
            for (byte aCert : cert) {
                cert_text += Integer.toString((aCert & 0xff) + 0x100, 16).substring(1);
            }

            return cert_text;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }
}
