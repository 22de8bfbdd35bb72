/*
 * Runs checks on the app and the device and reports each one as a boolean. isRooted and
 * isDebuggable both start with hasHookingStack, which tests the current stack against the prefixes
 * from getSuspiciousPackageNames. hasAnyInstalledPackage matches installed package names against
 * that same list plus a list from the caller. isTampered combines debuggability, installer source
 * and listed packages, then compares the app's signing certificate digests with an expected value.
 * Every literal name, path and format is produced at runtime by StringDecoder, and the only shared
 * state is installedByTrustedSource, which only isTampered writes.
 */
package app.challenge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Debug;

import app.util.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * App integrity and runtime environment checks.
 * Detects:
 * - Emulator
 * - Debuggable APK
 * - Repackaged / modified APK
 * - Root indicators
 * - Suspicious classes on the call stack
 */

public class TamperDetector {


    /**
     * Public and mutable. It stays false until isTampered runs, and each call to isTampered
     * overwrites it before any of that method's early returns.
     */
    public static boolean installedByTrustedSource = false;

    /**
     * Returns true when a suspicious call stack, suspicious build tags,
     * an executable check file or a suspicious installed package is found.
     * @param context for accessing package manager
     */
    public static boolean isRooted(Context context) {


        // Each check returns at its first hit, so the later checks run only when the earlier ones
        // find nothing. Those later checks include a process launch per present file and a full
        // scan of installed packages.
        boolean notHooked= !hasHookingStack();

        if(!notHooked){
            return true; // Suspicious call stack detected
        }

        // A null TAGS counts as no hit. Otherwise this is a substring match, so the decoded value
        // may appear anywhere inside TAGS.
        boolean buildTags = android.os.Build.TAGS != null && android.os.Build.TAGS.contains(StringDecoder.decode(6,"rb{}'`it}"));

        if(buildTags){
            return true; // Suspicious build tags
        }

        boolean rootFileDetected = false;


        
        // Twelve paths. A path counts only if it exists and hasExecutePermission also reports it
        // as executable, so a non-executable file at one of these paths is ignored.
        File[] rootCheckFiles = new File[] {
                new File(StringDecoder.decode(123,"t/?71/rw")),
                new File(StringDecoder.decode(226,"m0=62\"%f(\"\"b=:")),
                new File(StringDecoder.decode(45,"\"}vcew~;mt~v6in")),
                new File(StringDecoder.decode(1617,"~62 4y;7:;7s%<6.n16")),
                new File(StringDecoder.decode(5,"*bf|h%gcnoc?s{};fc")),
                new File(StringDecoder.decode(21,":enkm\u007fv3nz0xckm+vs")),
                new File(StringDecoder.decode(116,"{&/$,<7t>40pf`kowd`b'z\u007f")),
                new File(StringDecoder.decode(4,"+v\u007ft|lg$m}~ Cdbvf`erj7{kw")),
                new File(StringDecoder.decode(1419,"$\u007ft}{u|=v`v9~vpn5x2'&StrfvVSCilgdb")),
                new File(StringDecoder.decode(5,"*u~{}of#ulf~>vrqxyykl")),
                new File(StringDecoder.decode(4,"+agsi&fdolb cd")),
                new File(StringDecoder.decode(3,",wp)eag%xy"))
        };

        for (File rootFile : rootCheckFiles) {
            // exists() is tested first, so no process is started for absent paths; each path that
            // is present costs one external process.
            if (rootFile.exists() && hasExecutePermission(rootFile.getPath())) {
                rootFileDetected = true;
                break;
            }
        }
        if(rootFileDetected){
            return true; // Executable check file found
        }

        boolean rootPackageDetected = false;

        // A null list skips this check. Matching here is exact, so unlike the prefix test in
        // hasHookingStack, a subpackage name does not match.
        List<android.content.pm.ApplicationInfo> installedApps =
                context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        if (installedApps != null) {
            // This local list is separate from getSuspiciousPackageNames and from the caller's
            // list used by hasAnyInstalledPackage.
            List<String> suspiciousPackages = Arrays.asList(
                    StringDecoder.decode(3,"`kh(mgls`~dc!b~}gw}sts"),
                    StringDecoder.decode(6,"cr&jbjechfbt<`aesekl"),
                    StringDecoder.decode(1281,"bmn*vswm{~cc`o||pp=fzyc}ji~riw~lr"),
                    StringDecoder.decode(-45,"<&2x1*<?:29,0)%6,+)5i:&%?\u0013.&*3:7!"),
                    StringDecoder.decode(93,">12n3-,0$(#:&#/b?! $"),
                    StringDecoder.decode(-94,"ali+rhxcecbz{!}puzg~"),
                    StringDecoder.decode(1155,"lvb(azlojbi|`yuf|{ye9jvuoC~vzcjgq[uth")
            );
            for(android.content.pm.ApplicationInfo app : installedApps) {
                if(suspiciousPackages.contains(app.packageName)) {
                    rootPackageDetected = true; // Suspicious package detected
                    break;
                }
            }
        }

        if(rootPackageDetected){
            return true;
        }

        return false; // Nothing detected
    }

    /**
     * Check if there is a potential tampering attempt
     * @param context for accessing package manager
     * @param expectedSignatureHashBase64 expected app signature hash
     * @param allowedInstallers optional list of allowed installer package names
     * @param modifiedApps optional list of known modified app package names
     * @return true if a tamper attempt is detected
     */
    

    public static boolean isTampered(Context context, String expectedSignatureHashBase64, List<String> allowedInstallers, List<String> modifiedApps) {
        // The field is assigned before any check, so it reflects this call even when a different
        // condition decides the result.
        installedByTrustedSource = isInstalledByAllowedSource(context, allowedInstallers);

        // The three checks short-circuit from left to right, and the signature is compared only if
        // all of them pass. isDebuggable also calls hasHookingStack, and hasAnyInstalledPackage
        // always includes getSuspiciousPackageNames, even when modifiedApps is null.
        if(
                isDebuggable(context) ||
                !(installedByTrustedSource) || 
                hasAnyInstalledPackage(context, modifiedApps)
            ){
                return true; // Tamper detected
        }
        // This stays false when the expected hash is null or empty, when no signatures can be
        // read, or when none of them matches; each of these cases makes the method return true.
        boolean signatureMatches = false;

        if (expectedSignatureHashBase64 != null && !expectedSignatureHashBase64.isEmpty()) {
            // Remove colons if present in expectedSignatureHashBase64
            String cleanExpected = expectedSignatureHashBase64.replace(":", "");
            // For example, "AB:CD:01" becomes "abcd01", so differences in colons or letter case in
            // the argument do not affect the comparison below.
            String expected = cleanExpected.toLowerCase(Locale.US);

            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                Signature[] signatures = null;

                try {
                    // From API 28 onward, signingInfo is used; older releases fall back to the
                    // signatures field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                        SigningInfo signingInfo = packageInfo.signingInfo;
                        // With several signers, the current APK signers are compared. With a
                        // single signer, the certificate history is used, so a match with any
                        // certificate in that history is accepted.
                        if (signingInfo.hasMultipleSigners()) {
                            signatures = signingInfo.getApkContentsSigners();
                        } else {
                            signatures = signingInfo.getSigningCertificateHistory();
                        }
                    } else {
                        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                        signatures = packageInfo.signatures;
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }

                // A NameNotFoundException leaves signatures null, which skips the loop and reports
                // tampering.
                if (signatures != null) {
                    for (Signature signature : signatures) {
                        String actual;
                        try {
                            // If the decoded algorithm is unavailable, only that signature is
                            // skipped; the whole check does not fail.
                            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(20,"G]W:*,,"));
                            byte[] signatureDigest = digest.digest(signature.toByteArray());
                            // The capacity assumes two characters per digest byte. It is only a
                            // sizing hint and does not limit the output.
                            StringBuilder sb = new StringBuilder(signatureDigest.length * 2);
                            for (byte digestByte : signatureDigest) {
                                // Each byte is formatted with the decoded pattern and the pieces
                                // are joined in order. The result must equal the normalised
                                // expected string exactly.
                                sb.append(String.format(StringDecoder.decode(83,"vdg."), digestByte));
                            }
                            actual = sb.toString();
                        } catch (NoSuchAlgorithmException ignored) {
                            continue;
                        }
                        // A single matching signature is enough.
                        if (expected.equals(actual)) {
                            signatureMatches = true;
                            break;
                        }
                    }
                }
            }
        }

        // The result is inverted because the method reports tampering, not validity.
        return !signatureMatches; // Tamper unless a signature matched the expected hash
    }


    /**
     * Check if the app is running in an emulator
     */
    public static boolean isEmulator() {
        // && binds tighter than ||, so the BRAND and DEVICE tests form one pair that must both
        // hold, while every other test is enough on its own. Integer.parseInt("0") is 0, so each
        // ternary always picks its second key. The last test calls equals on the decoded constant,
        // so a null Build.PRODUCT gives false instead of throwing.
        return Build.FINGERPRINT.startsWith(StringDecoder.decode(87,"0=7?)5>")) ||
                Build.FINGERPRINT.startsWith(StringDecoder.decode(56,"mwqusjp")) ||
                Build.BRAND.startsWith(StringDecoder.decode(Integer.parseInt("0") != 0 ? 1 : -7,">?59/7<")) &&
                Build.DEVICE.startsWith(StringDecoder.decode(Integer.parseInt("0") != 0 ? 1 : 233,"./%)?',")) ||
                Build.MODEL.contains(StringDecoder.decode(Integer.parseInt("0") != 0 ? 1 : 95,"\u001A-4.\"0*4"))||
                Build.MODEL.contains(StringDecoder.decode(Integer.parseInt("0") != 0 ? 1 : 54,"qxw~v~Cnzt")) || 
                Build.MODEL.contains(StringDecoder.decode(Integer.parseInt("0") != 0 ? 1 : 1029,"Dhczfco,^JD0sgzxa6qwk:c$+")) ||
                Build.MANUFACTURER.contains(StringDecoder.decode(Integer.parseInt("0") != 0 ? 1 : 851,"\u00141;/:7-342")) ||
                (Integer.parseInt("0") != 0 ? null : StringDecoder.decode(425,"nedkakPcuy")).equals(Build.PRODUCT);
    }

    /**
     * Check if the app is running in debuggable mode
     */
    
    public static boolean isDebuggable(Context context) {
        // The stack walk runs first and short-circuits the rest. After it come the FLAG_DEBUGGABLE
        // bit in the app's own ApplicationInfo and an attached debugger.
        return hasHookingStack() || ((context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) || Debug.isDebuggerConnected();
    }

    /**
     * Check whether the current call stack contains a class from a suspicious package
     */
    public static boolean hasHookingStack() {
        // Throwing and catching an exception captures the current thread's stack trace; the
        // message is unused.
        try { throw new Exception(""); }
        catch (Exception e) {
            // Every frame is tested against every prefix. Because the test uses startsWith,
            // classes in subpackages of a listed name also match.
            for (StackTraceElement element : e.getStackTrace()) {
                for (String one : getSuspiciousPackageNames()){
                    if (element.getClassName().startsWith(one)){
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Check if a file has executable permissions
     */

    public static boolean hasExecutePermission(String filePath) {
        Process process = null;
        try {
            // The decoded prefix is joined directly to the path, and Runtime.exec(String) splits
            // the result on whitespace into arguments.
            process = Runtime.getRuntime().exec(
                    new StringBuilder().append(StringDecoder.decodeWithKey("cc1?\u007f4", 47)).append(filePath).toString()
            );

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream())
            );

            // Only the first line of standard output is read.
            String line = reader.readLine();
            // Empty output, a first line shorter than four characters, and any exception all give
            // false.
            if (line != null && line.length() >= 4) {
                // Index 3 is the fourth character. For example, a line "abcx" returns true, "abcs"
                // returns true, and "abcd" returns false.
                char ownerExec = line.charAt(3);
                // 'x' or 's' in the fourth column counts as executable
                return (ownerExec == 'x' || ownerExec == 's');
            }

        } catch (Exception ignored) {
        } finally {
            // destroy runs on every path, including the early return and any exception.
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }


    
/**
     * Check if any of the given package names are installed on the device
     */
    public static boolean hasAnyInstalledPackage(Context context, List<String> packageNames) {
        // The names are copied into a new ArrayList because getSuspiciousPackageNames returns a
        // fixed-size Arrays.asList list; the caller's list is left unchanged.
        List<String> allPackages = new ArrayList<>();
        if (packageNames != null) {
            allPackages.addAll(packageNames);
        }
        // Names that appear in both lists only repeat a comparison.
        allPackages.addAll(getSuspiciousPackageNames());        
        PackageManager packageManager = context.getPackageManager();
        if(packageManager!=null) {
            // A null PackageManager or a null list gives false. Matching is exact string equality
            // on packageName.
            List<android.content.pm.ApplicationInfo> installedApps =
                    packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            if (installedApps != null) {
                for (android.content.pm.ApplicationInfo installedApp : installedApps) {
                    for (String targetPackage : allPackages) {
                        if (installedApp.packageName.equals(targetPackage)) {
                            return true; // Listed package found
                        }
                    }
                }
            }
        }
        return false; // No listed packages found
    }

    /**
     * Check if the app was installed from an allowed source
     */
    public static boolean isInstalledByAllowedSource(Context context, List<String> allowedInstallers) {
        // Caller entries come first, then one built-in decoded installer name, so that source is
        // accepted even when allowedInstallers is null or empty.
        List<String> allowedList = new ArrayList<>();

        if (allowedInstallers != null) {
            allowedList.addAll(allowedInstallers);
        }
        allowedList.addAll(Arrays.asList(StringDecoder.decode(-102,"ytq3\u007fqdsmj`+pbfmcek")
        ));

        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            String installerPackageName = packageManager.getInstallerPackageName(context.getPackageName());
            // A null or empty installer name returns false, so an app with no recorded installer
            // is treated as not coming from an allowed source.
            if (installerPackageName != null && !installerPackageName.isEmpty()) {
                for (String one : allowedList) {
                    if (one.equals(installerPackageName)) {
                        return true; // Allowed installer found
                    }
                }
            }
        }

        return false; // No allowed installer found
    }

    /**
     * Get a list of suspicious package names
     */

    public static List<String> getSuspiciousPackageNames(){
        // Three names, decoded anew on each call. hasHookingStack uses them as class-name
        // prefixes, and hasAnyInstalledPackage uses them as exact package names.
        return Arrays.asList(
                StringDecoder.decodeWithKey("/)c< 2'|2:1$81=t#,2-:$", 2891),
                StringDecoder.decodeWithKey("s}7ht~k0~.%0,-!h?8&9.(c'!#%3?80$", 55),
                StringDecoder.decodeWithKey("ehe'yjy\u007fgd>bgqgadvl|", 6)
        );
    }


}
