/*
 * Gathers the settings of one conversion run and the user's registration state, then sends them as
 * a form post on a background thread. The constructor reads everything once from the conversion
 * parameters, the file selection and shared app info. getPostObject turns the fields into
 * name/value strings, and post sends them and reads the reply through readInput. Nothing waits for
 * the thread or reports its outcome.
 */
package com.lanvevex.converter;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.ClientHttpRequest;
import com.lanvevex.commons.help.RegistrationUtil;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

/**
 * For usage tracking
 * 
 */
public class Usage {
    public boolean facebook;
    public boolean twitter;
    public boolean online;
    public String output;
    public boolean rename;
    public boolean subfolder;
    public boolean reduce;
    public boolean effect;
    public boolean annotation;
    public boolean pdfalbum;
    public boolean haspaid;
    public int days_spent;
    private String input;       // extension

    private int nbimages;
    private String tinyurl;

    private static final String POST_USAGE = "http://www.usage.example/usage.php";

    public Usage(ConvertParameters parameters,
        List <String> selection, 
        boolean doFacebook, boolean doTwitter, boolean doOnline) 
    {
        // Days since first use, taken from the registration data held in Main.info.
        days_spent = RegistrationUtil.nbDaysSinceFirstUse(Main.info);
        facebook = doFacebook;
        twitter = doTwitter;
        online = doOnline;
        output = parameters.basicParams.format;
        rename = parameters.renameParams.doRename;
        subfolder = parameters.subfoldersParams.doSubfolders;
        reduce = parameters.basicParams.doReduce;
        // Set only when the processing list exists and has at least one entry; the null check
        // comes first so size() is never called on null.
        effect = parameters.processingParams.lProcessings != null && 
            parameters.processingParams.lProcessings.size() > 0;
        annotation = parameters.processingParams.lProcessings != null && 
            parameters.processingParams.lProcessings.size() > 0;
        pdfalbum = parameters.pdfParams.doPDFAlbum;
        haspaid = CommonConfig.instance().isRegistered();
        tinyurl = Main.info.tinyurl;
        // With a null selection, nbimages stays 0 and input stays null, which is then posted as
        // the text "null". A non-null selection needs at least one path, because the extension is
        // taken from its first entry.
        if (selection != null) {
            nbimages = selection.size();
            input = FileUtil.getExtension(selection.get(0));
        }
    }

    public Object[] getPostObject() {
        // Entries alternate name then value. Each value is joined with "" so booleans and ints
        // become strings such as "true" or "12".
        return new Object[] {
            "action", "create", 
            "days_spent", days_spent + "",
            "facebook", facebook + "", "twitter", twitter + "",
            "online", online + "",
            "output", output + "", 
            "rename", rename + "", "subfolder", subfolder + "",
            "reduce", reduce + "", "effect", effect + "",
            "annotation", annotation + "",
            "pdfalbum", pdfalbum + "", 
            "haspaid", haspaid + "",
            "nbimages", nbimages + "",
            "input", input + "",
            "tinyurl", tinyurl + ""
        };
    }

    /**
     * Read server output as a String
     */
    private static String readInput(InputStream serverInput) {
        BufferedReader br = new BufferedReader(new InputStreamReader(serverInput));
        String buffer = "";
        StringBuffer buff = new StringBuffer();
        // readLine returns null at end of stream, which ends the loop; lines are appended with no
        // separators.
        while (buffer != null) {
            try {
                buffer = br.readLine();
                if (buffer != null)
                    buff.append(buffer);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                // After a read error the loop stops and the text read so far is returned.
                break;
            }
        }
        try {
            br.close();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return buff.toString();
    }

    public void post() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Object[] postObject = getPostObject();
                    InputStream serverInput = ClientHttpRequest.post(
                        new URL(POST_USAGE), postObject
                    );
                    // The reply is read to its end and its text discarded.
                    readInput(serverInput);
                }
                catch (Throwable e) {
                    // do nothing
                }
            }
        });
        // The caller is not blocked. Any failure inside run, such as a network error, is caught
        // and ignored, so the caller never sees a result or an error.
        t.start();
    }
}
