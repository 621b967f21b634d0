package com.talvofen.magicrampage;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.SignInAttempt;
import unnamed.StringUtils;

/**
 * Holds install and signing facts for sign-in diagnostics. The fields are volatile because a
 * background thread writes them and other threads read them. Until collection finishes they read
 * "not read yet".
 */
final class SignInDiagnostics {
    public static volatile String installer = "not read yet";

    public static volatile String certificate = "not read yet";

    /**
     * Stays null when there are no signatures or they cannot be read. It is set only after a
     * comparison.
     */
    public static volatile Boolean certificateTrusted;

    public static volatile SignInAttempt signInCheck;

    public static void collectDiagnostics(final Context context) {
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        final PackageManager pm = context.getPackageManager();

        // Each lookup has its own try, so one failure does not stop the rest.
        final String gmsCoreVersion;
        try {
            final PackageInfo gmsInfo = pm.getPackageInfo("com.google.android.gms", 0);
            gmsCoreVersion = gmsInfo.versionName;
            MagicRampagePlayGameActivity.logInfo("GMSCore version: " + gmsCoreVersion);
            // String.valueOf turns a null versionName into "null" rather than passing null.
            crashlytics.setCustomKey("gms_version", String.valueOf(gmsCoreVersion));
        } catch (Exception e) {
            MagicRampagePlayGameActivity.logInfo("GMSCore version: <unable to read> " + e);
            crashlytics.setCustomKey("gms_version", "unreadable");
        }

        final String versionName;
        try {
            final PackageInfo playGamesInfo = pm.getPackageInfo("com.google.android.play.games", 0);
            versionName = playGamesInfo.versionName;
            MagicRampagePlayGameActivity.logInfo("Play Games app version: " + versionName);
            crashlytics.setCustomKey("play_games_app", String.valueOf(versionName));
        } catch (PackageManager.NameNotFoundException e) {
            MagicRampagePlayGameActivity.logInfo("Play Games app version: not installed");
            crashlytics.setCustomKey("play_games_app", "not installed");
        } catch (Exception e) {
            MagicRampagePlayGameActivity.logInfo("Play Games app version: <unable to read> " + e);
            crashlytics.setCustomKey("play_games_app", "unreadable");
        }

        final String packageName = context.getPackageName();
        String installer;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The installing package is reported, with the initiating package added when it is
                // non-null and differs.
                InstallSourceInfo pkgInstallInfo = pm.getInstallSourceInfo(packageName);
                final String installing = pkgInstallInfo.getInstallingPackageName();
                final String initiating = pkgInstallInfo.getInitiatingPackageName();
                if (initiating != null && !initiating.equals(installing)) {
                    installer = installing + " (initiated by " + initiating + ")";
                } else {
                    installer = String.valueOf(installing);
                }
            } else {
                // On these older levels a null installer becomes "null".
                installer = String.valueOf(pm.getInstallerPackageName(packageName));
            }
        } catch (Exception e) {
            installer = "unreadable (" + e.getClass().getSimpleName() + ")";
        }
        SignInDiagnostics.installer = installer;

        try {
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                final SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo == null) {
                    signatures = null;
                } else if (signingInfo.hasMultipleSigners()) {
                    signatures = signingInfo.getApkContentsSigners();
                } else {
                    signatures = signingInfo.getSigningCertificateHistory();
                }
            } else {
                signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures == null || signatures.length == 0) {
                SignInDiagnostics.certificate = "none";
            } else {
                String fallback = null;
                boolean matched = false;
                // The first known hash ends the loop. Otherwise fallback keeps the hash of the
                // first signature.
                for (Signature signature : signatures) {
                    byte[] rawCert = signature.toByteArray();
                    String sha256 = sha256Hex(rawCert);
                    if ("8B7611C931947975143BD8DDA8D36B804938FAAD309E7E4001E5822933516264".equals(sha256)) {
                        SignInDiagnostics.certificate = "release";
                        SignInDiagnostics.certificateTrusted = Boolean.TRUE;
                        matched = true;
                        break;
                    }
                    if ("F9A8C35432DAC5AA1C2AF69B53F60225AC2A81899092C06D52E9EBCA7C0A7346".equals(sha256)) {
                        SignInDiagnostics.certificate = "debug";
                        SignInDiagnostics.certificateTrusted = Boolean.TRUE;
                        matched = true;
                        break;
                    }
                    if (fallback == null) {
                        fallback = sha256;
                    }
                }
                // no known certificate: report the first one's prefix
                if (!matched) {
                    // The list is non-empty and nothing matched, so fallback is set. The first 8
                    // hex characters cover 4 of the 32 digest bytes.
                    SignInDiagnostics.certificate = "other:" + fallback.substring(0, 8);
                    SignInDiagnostics.certificateTrusted = Boolean.FALSE;
                }
            }
        } catch (Exception e) {
            // certificateTrusted keeps whatever it held before.
            SignInDiagnostics.certificate = "unreadable (" + e.getClass().getSimpleName() + ")";
        }

        MagicRampagePlayGameActivity.logInfo("Installer: " + SignInDiagnostics.installer + ", signing certificate: " + SignInDiagnostics.certificate);
        crashlytics.setCustomKey("pgs_installer", SignInDiagnostics.installer);
        crashlytics.setCustomKey("pgs_certificate", SignInDiagnostics.certificate);
    }

    /**
     * Returns uppercase hex, two characters per byte. A 32-byte digest gives 64 characters, which
     * is the form of the constants compared above.
     */
    public static String sha256Hex(final byte[] data) throws NoSuchAlgorithmException {
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        char[] hexChars;

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(data);
        hexChars = new char[digest.length * 2];
        for (int i = 0; i < digest.length; ++i) {
            byte value = digest[i];
            // upper nibble
            hexChars[i * 2 ] = hexArray[(value >> 4) & 0x0F];
            // lower nibble
            hexChars[i * 2 + 1] = hexArray[value & 0x0F];
        }

        StringBuilder hexStringBuilder = new StringBuilder(digest.length * 2);
        for (char hexChar : hexChars) {
            hexStringBuilder.append(hexChar);
        }

        return hexStringBuilder.toString();
    }

    public static String formatTag(final String tag, final String message) {
        return StringUtils.concat("[", tag, "] ", message);
    }

    /**
     * These factories differ only in name. Each returns a SignInFailedException carrying the given
     * message.
     */
    public static Exception taskException(final String internalMessage) {
        return new SignInFailedException(internalMessage);
    }

    public static Exception notOurCertificate(final String internalMessage) {
        return new SignInFailedException(internalMessage);
    }

    public static Exception offline(final String internalMessage) {
        return new SignInFailedException(internalMessage);
    }

    public static Exception refusedAfterPicker(final String internalMessage) {
        return new SignInFailedException(internalMessage);
    }

    public static Exception refusedWithoutPicker(final String internalMessage) {
        return new SignInFailedException(internalMessage);
    }

    public static final class SignInFailedException extends Exception {
        public SignInFailedException(final String message) {
            super(message);
        }
    }
}
