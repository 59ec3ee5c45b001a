/*
 * Handles online registration and the trial clock. registerOnline sends an email and key to the
 * product's registration URL and maps the server's one-word reply to a RegistrationError. On
 * success it writes the key and the email as text files in the temp folder. checkForRegistration
 * later reads that key file, checks it again online, sets the registered flag in CommonConfig,
 * then loads the email through setEmailFromFile. The first-use time is kept in QSettings under
 * "first" as a DATE_FORMAT string. loadFirstUse creates it on the first read, and
 * nbDaysSinceFirstUse and dateSinceFirstUse both measure from it.
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.ABTesting;
import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.TextUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QSettings;
import com.trolltech.qt.gui.QMessageBox;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RegistrationUtil {

    

    /**
     * saveFirstUse writes with this pattern and loadFirstUse parses with it, so the two must stay
     * identical. A stored value that does not match makes loadFirstUse print the parse error and
     * return null.
     */
    final static String DATE_FORMAT= "yyyy-MM-dd HH:mm:ss";
    
    
    
    /**
     * Returns MISSING_FIELD before any network call when the email or key is null or empty. The
     * key is trimmed only after that test, so a key made only of blanks passes the check and is
     * sent as an empty string.
     */
    protected static RegistrationError registerOnline(ProductInfo product,String email, String key){
        
        // These paths must match the ones read by checkForRegistration and setEmailFromFile,
        // because these files are the only record of a successful registration kept here.
        String emailFile= CommonConfig.instance().tempFolder()+"/email.dat";
        String keyFile=CommonConfig.instance().tempFolder()+"/key.dat";

        
        if (email==null||email.length()==0||key==null||key.length()==0) return RegistrationError.MISSING_FIELD;
                
        key=key.trim();

        String fetchResult="";
        
        // Any I/O failure, including a malformed URL, is returned as NETWORK_PROBLEM instead of
        // being thrown.
        try{
            
            fetchResult=Util.fetchOnline(product.getRegistrationURL(email, key));
            
        }catch(MalformedURLException e){
            return RegistrationError.NETWORK_PROBLEM;            
        }catch(IOException e){
            return RegistrationError.NETWORK_PROBLEM;
        }  
        
        // The reply must equal one of these words exactly. Any other text, including an empty
        // reply or one with trailing whitespace, falls through to UNKNOWN.
        if ("OK".equals(fetchResult)){
            
            // Save failures are swallowed, so SUCCESS is returned even when the key file could not
            // be written, and a later checkForRegistration would then find no key.
            try{
                TextUtil.saveTextFile(key,keyFile);
            }catch(Throwable t){}
            
            try{
                TextUtil.saveTextFile(email,emailFile);
            }catch(Throwable t){}
            
            // The sale goes to ABTesting, with the current language and the key, only when the
            // product's tinyurl equals this literal.
            if ("contenta-converter.com".equals(product.tinyurl)){
                ABTesting.sales(CommonConfig.instance().language(), key);
            }
            
            return RegistrationError.SUCCESS;
            
        }else if ("EXPIRED".equals(fetchResult)){
            return RegistrationError.EXPIRED;
        }else if ("WRONGKEY".equals(fetchResult)){
            return RegistrationError.WRONG_KEY;
        }else if ("SQLERROR".equals(fetchResult)){
            return RegistrationError.SQL_ERROR;
        }else if ("NOPARAMS".equals(fetchResult)){
            return RegistrationError.NO_PARAMS;
        }else if ("WRONGEMAIL".equals(fetchResult)){
            return RegistrationError.WRONG_EMAIL;
        }else if ("WRONGSOFTWARE".equals(fetchResult)){
            return RegistrationError.WRONG_SOFTWARE;
        }else
            return RegistrationError.UNKNOWN;
        
        
    }
    
    
    /**
     * Clears the registered flag first, so an early exit, a thrown exception or a missing file
     * leaves the product unregistered. The flag becomes true only after a stored 25-character key
     * gets a reply other than EXPIRED or REMOVED, or the online check fails with an I/O error.
     */
    public static void checkForRegistration(ProductInfo product){

        String keyFile=CommonConfig.instance().tempFolder()+"/key.dat";
        
        CommonConfig.instance().setRegistered(false);
                
        String key=null;
        
        try{
            
            key= TextUtil.readTextFile(keyFile);
                
            // Only a key of exactly 25 characters counts as a registration. Any other length
            // leaves the flag false, but the email is still loaded below.
            if (key!=null&&key.length()==25){
     
                //if registered, check the key on the server
                try{
                    
                    String os=System.getProperty("os.name")+" "+ System.getProperty("os.version");
                    // Spaces become %20 so the OS name and version can go into the query string,
                    // e.g. "Windows 10 10.0" becomes "Windows%2010%2010.0".
                    os=os.replaceAll(" ", "%20");
                    
                    String response=Util.fetchOnline("http://www.vendor-site.example/check_key.php?key="+key+"&so="+product.source+"&os="+os+"&version="+product.version);

                    // EXPIRED or REMOVED shows the EXPIRED message text and returns with the flag
                    // still false. Every other reply is accepted as valid.
                    if ("EXPIRED".equals(response)||"REMOVED".equals(response)){
                        QMessageBox.about(null,com.lanvevex.commons.T.tr("registration") , RegistrationError.EXPIRED.toString()
                        );              
                        
                        CommonConfig.instance().setRegistered(false);
                        return;
                        
                    }           
                }catch(MalformedURLException e){
                    //do not consider registration lost in case of this error
                }catch(IOException e){
                    //do not consider registration lost in case of this error
                }  
                
                CommonConfig.instance().setRegistered(true);
            }
            
            // Runs whether or not the key was accepted, as long as reading the key file did not
            // throw.
            setEmailFromFile();
            
        }catch(FileNotFoundException e){
        }catch(Throwable t){
        }
            
    }

    /**
     * Copies the stored email text into CommonConfig. Every Throwable is swallowed, so if reading
     * throws, the configured email is left as it was.
     */
    public static void setEmailFromFile(){
        String emailFile= CommonConfig.instance().tempFolder()+"/email.dat";

        try{
            String email=TextUtil.readTextFile(emailFile);
            
            CommonConfig.instance().setEmail(email);
        }catch(Throwable t){
        }

    }

    /**
     * Returns the stored first-use time. When no value exists yet, it stores the current time and
     * returns it, so the first call starts the trial clock. A stored value that cannot be parsed
     * prints the stack trace and yields null, which callers must handle.
     */
    public static Date loadFirstUse(ProductInfo product){
        
        QSettings registry= new QSettings("contentasoftware", product.registryDir);
        
        
        String stringDate= null;
        
        // A null value leaves stringDate null, and the test below treats that the same as an empty
        // string.
        if (registry.value("first")!=null) stringDate= registry.value("first").toString();
        
        if (stringDate==null||stringDate.length()==0){
            saveFirstUse(product);
            return new Date();
            
        }else
            try {   

                if (registry.value("first")!=null) stringDate= registry.value("first").toString();

                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                
                if (stringDate==null) return null;
                
                return sdf.parse(stringDate);
                
            } catch (ParseException e) {
                e.printStackTrace();
            }
        
        return null;
        
    }
    
    /**
     * Writes the current local time as a DATE_FORMAT string under "first", in the same QSettings
     * scope that loadFirstUse reads. It overwrites any earlier value, and sync pushes the change
     * to storage at once.
     */
    public static void saveFirstUse(ProductInfo product){
        
        QSettings registry= new QSettings("contentasoftware", product.registryDir);
        
        
        Calendar c=Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        // The calendar and the formatter both use the default time zone. The parser in
        // loadFirstUse is built without a zone, so it also uses the default and round-trips the
        // stored text.
        sdf.setTimeZone(TimeZone.getDefault());
        
        registry.setValue("first",sdf.format(c.getTime()));
        registry.sync();
        
    }
    
    public static int nbDaysSinceFirstUse(ProductInfo product){
        
        Date now= Calendar.getInstance().getTime();        
        Date firstUse=loadFirstUse(product);
        
        // loadFirstUse's result is passed straight through, so a stored value that fails to parse
        // reaches Util.getDayDifference as null.
        return Util.getDayDifference(now, firstUse);
    }

    
    /**
     * Maps the week count from Util.getWeekDifference onto a four-week trial, where npWeeks is 4
     * minus that count. For example, a count of 1 gives 3 and THREE_WEEKS_LEFT, and a count of 3
     * gives 1 and LAST_WEEK.
     */
    public static RegistrationTime dateSinceFirstUse(ProductInfo product){
        
        Date now= Calendar.getInstance().getTime();        
        Date firstUse=loadFirstUse(product);
        
        // A first-use date that cannot be read counts as the end of the trial.
        if (firstUse==null) return RegistrationTime.TOO_LATE;
        
        int npWeeks=4-Util.getWeekDifference(now, firstUse);

        if (npWeeks==1) return RegistrationTime.LAST_WEEK;
        else if (npWeeks==2) return RegistrationTime.TWO_WEEKS_LEFT;
        else if (npWeeks==3) return RegistrationTime.THREE_WEEKS_LEFT;
        else if (npWeeks==4) return RegistrationTime.FOUR_WEEKS_LEFT;
        
        // At a week count of exactly 4, days decide: up to 30 days, e.g. 29, still give LAST_WEEK,
        // and 31 or more give TOO_LATE. A negative npWeeks, and any value above 4, falls through
        // to TOO_LATE below.
        if (npWeeks==0){
            int npDays=Util.getDayDifference(now, firstUse);
            if (npDays<=30)
                return RegistrationTime.LAST_WEEK;
            else
                return RegistrationTime.TOO_LATE;                
        }

        return RegistrationTime.TOO_LATE;
        
    }
    
    
    
    
    /**
     * Trial stages returned by dateSinceFirstUse. Each constant's toString returns the T.tr
     * translation of its own name.
     */
    public enum RegistrationTime{
        
                        
        TOO_LATE{
            public String toString(){
                return T.tr("TOO_LATE");
            }
        },
        LAST_WEEK{
            public String toString(){
                return T.tr("LAST_WEEK");
            }
        },
        TWO_WEEKS_LEFT{
            public String toString(){
                return T.tr("TWO_WEEKS_LEFT");
            }            
        },
        THREE_WEEKS_LEFT{
            public String toString(){
                return T.tr("THREE_WEEKS_LEFT");
            }            
        },
        FOUR_WEEKS_LEFT{
            public String toString(){
                return T.tr("FOUR_WEEKS_LEFT");
            }            
        };
        
    }

    /**
     * Registration outcomes whose toString returns translated text. SUCCESS and MISSING_FIELD have
     * no prefix, while every other constant starts with the MSG_ERROR text. checkForRegistration
     * shows EXPIRED's text in its message box.
     */
    public enum RegistrationError{
        
        MISSING_FIELD{
            public String toString(){
                return T.tr("MISSING_FIELD");
            }
        },
        SUCCESS{
            public String toString(){
                return T.tr("MSG_SUCCESS");
            }
        },
        UNKNOWN{
            public String toString(){
                return T.tr("MSG_ERROR")+T.tr("UNKNOWN");
            }
        },
        WRONG_KEY{
            public String toString(){
                return T.tr("MSG_ERROR")+T.tr("WRONG_KEY");
            }
        },
        WRONG_EMAIL{
            public String toString(){
                return T.tr("MSG_ERROR")+T.tr("WRONG_EMAIL");
            }
        },
        WRONG_SOFTWARE{
            public String toString(){
                return T.tr("MSG_ERROR")+T.tr("WRONG_SOFTWARE");
            }
        },
        DISK_FAILURE{
            public String toString(){
                return T.tr("MSG_ERROR")+T.tr("DISK_FAILURE");
            }            
        },
        NETWORK_PROBLEM{
            public String toString(){
                return T.tr("MSG_ERROR")+T.tr("NETWORK_PROBLEM");
            }            
        },
        SQL_ERROR{
            public String toString(){
                return T.tr("MSG_ERROR")+T.tr("SQL_ERROR");
            }            
        },
        NO_PARAMS{
            public String toString(){
                return T.tr("MSG_ERROR")+T.tr("NO_PARAMS");
            }            
        },
        ACCESS_ERROR{
            public String toString(){
                return T.tr("MSG_ERROR")+T.tr("REGISTRATION_ACCESS_ERROR");
            }            
        },
        FORMAT_ERROR{
            public String toString(){
                return T.tr("MSG_ERROR")+T.tr("REGISTRATION_FORMAT_ERROR");
            }            
        },
        UNKNOWNSETTINGS_ERROR{
            public String toString(){
                return T.tr("MSG_ERROR")+T.tr("REGISTRATION_UNKNOWNSETTINGS_ERROR");
            }            
        },
        EXPIRED{
            public String toString(){
                return T.tr("MSG_ERROR")+T.tr("EXPIRED");
            }                        
        };
        

        
    }
  
    

}
