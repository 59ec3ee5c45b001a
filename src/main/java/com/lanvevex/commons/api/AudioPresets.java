/*
 * Holds audio conversion presets, each pairing a display label and target file extension with a
 * string of encoder command-line options, and reads settings back out of that string. getAll
 * builds the fixed catalogue, and create builds one preset from numeric settings, picking a codec
 * from the extension. The getters and description scan params for an option flag and return the
 * token after it. params must therefore be set before any of them is called. All fields are public
 * and mutable, so a preset can be changed after it is built.
 */
package com.lanvevex.commons.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioPresets{
    
    /**
     * Groups presets by format and is not unique: several entries share "flac", "mp2", "mp3" or
     * "M4A", so it cannot serve as a lookup key and label is what tells them apart.
     */
    public String name;
    public String category;
    public String extension;
    /**
     * Space-separated flags, each followed by its value. The extractors find a value by the flag
     * text and end it at the next single space.
     */
    public String params;
    public String label;
    
    /**
     * Returns the value with its unit, e.g. "192kb" for the first ac3 preset. Gives null when
     * params has no -ab, as with the ogg and PCM 24-bit presets.
     */
    public String getBitrate() {
        return extractFromParams("-ab ");
    }

    /**
     * Returns the text after -ar, e.g. "48000". Gives null for presets without it, such as the wma
     * ones.
     */
    public String getSampleRate() {
        return extractFromParams("-ar ");
    }

    /**
     * For the ogg presets -ac is the last flag, so its value "2" comes from the end-of-string
     * branch rather than the next-space search.
     */
    public String getChannels() {
        return extractFromParams("-ac ");
    }

    /**
     * Finds tag, skips past it, and takes characters up to the next space or to the end of params.
     * A null params throws here.
     */
    private String extractFromParams(String tag) {
        int start = params.indexOf(tag);
        if(start >= 0) {
            start += tag.length();
            // For "-ab 192kb -ar 48000" and tag "-ab ", start lands on "1" and end on the
            // following space, giving "192kb".
            int end = params.indexOf(" ", start);
            if(end>=0) {
                return params.substring(start , end);
            } else {
                String endString = params.substring(start);
                // A params string that ends exactly with the tag leaves an empty tail, which is
                // reported as null rather than "".
                if(endString.length()>0) return endString;
            }
        }
        return null;
    }

    
    /**
     * Builds a new list on every call, so callers can reorder or edit the returned presets without
     * affecting later calls. Entries are added grouped by format, and the list keeps that order.
     */
    public static List<AudioPresets> getAll(){
        List<AudioPresets> list = new ArrayList<AudioPresets>();
        // p is pointed at a fresh object before each entry, so every list element is a separate
        // instance even though one variable is reused.
        AudioPresets p = new AudioPresets();
        p.name="ac3dvd192";
        p.category="Audio";
        p.extension="ac3";
        p.params="-vn -f ac3 -acodec ac3 -ab 192kb -ar 48000 -ac 2";
        p.label="Ac3 DVD - 192kbps Stereo";
        list.add(p);

        p = new AudioPresets();
        p.name="ac3dvd384";
        p.category="Audio";
        p.extension="ac3";
        p.params="-vn -f ac3 -acodec ac3 -ab 384kb -ar 48000 -ac 2";
        p.label="Ac3 DVD - 384kbps Stereo";
        list.add(p);

        
        p = new AudioPresets();
        p.name="flac";
        p.category="Audio";
        p.extension="flac";
        p.params="-vn -acodec flac -ab 400kb -ac 2 -ar 48000";
        p.label="FLAC - Very High Quality";
        list.add(p);

        p = new AudioPresets();
        p.name="flac";
        p.category="Audio";
        p.extension="flac";
        p.params="-vn -acodec flac -ab 320kb -ac 2 -ar 48000";
        p.label="FLAC - High Quality";
        list.add(p);
        
        p = new AudioPresets();
        p.name="flac";
        p.category="Audio";
        p.extension="flac";
        p.params="-vn -acodec flac -ab 160kb -ac 2 -ar 44100";
        p.label="FLAC - Stereo";
        list.add(p); 
        
        p = new AudioPresets();
        p.name="flac";
        p.category="Audio";
        p.extension="flac";
        p.params="-vn -acodec flac -ab 160kb -ac 1 -ar 48000";
        p.label="FLAC - Mono";
        list.add(p);        
         
        p = new AudioPresets();
        p.name= "mp2";
        p.category="Audio";
        p.extension="mp2";
        p.params="-vn -acodec mp2 -ab 384kb -ac 2 -ar 48000";
        p.label="MP2 - Very High Quality";
        list.add(p);

        p = new AudioPresets();
        p.name= "mp2";
        p.category="Audio";
        p.extension="mp2";
        p.params="-vn -acodec mp2 -ab 320kb -ac 2 -ar 48000";
        p.label="MP2 - High Quality";
        list.add(p);
        
        p = new AudioPresets();
        p.name= "mp2";
        p.category="Audio";
        p.extension="mp2";
        p.params="-vn -acodec mp2 -ab 160kb -ac 2 -ar 44100";
        p.label="MP2 - Stereo";
        list.add(p); 
        
        p = new AudioPresets();
        p.name= "mp2";
        p.category="Audio";
        p.extension="mp2";
        p.params="-vn -acodec mp2 -ab 160kb -ac 1 -ar 48000";
        p.label="MP2 - Mono";
        list.add(p);        
             
        p = new AudioPresets();
        p.name= "mp3";
        p.category="Audio";
        p.extension="mp3";
        p.params="-vn -acodec libmp3lame -ab 400kb -ac 2 -ar 48000";
        p.label="MP3 - Very High Quality";
        list.add(p);

        p = new AudioPresets();
        p.name= "mp3";
        p.category="Audio";
        p.extension="mp3";
        p.params="-vn -acodec libmp3lame -ab 320kb -ac 2 -ar 44100";
        p.label="MP3 - High Quality";
        list.add(p);
        
        p = new AudioPresets();
        p.name= "mp3";
        p.category="Audio";
        p.extension="mp3";
        p.params="-vn -acodec libmp3lame -ab 64kb -ac 2 -ar 44100";
        p.label="MP3 - Stereo Low quality";
        list.add(p);
        
        p = new AudioPresets();
        p.name= "mp3";
        p.category="Audio";
        p.extension="mp3";
        p.params="-vn -acodec libmp3lame -ab 160kb -ac 2 -ar 44100";
        p.label="MP3 - Stereo";
        list.add(p); 
        
        p = new AudioPresets();
        p.name= "mp3";
        p.category="Audio";
        p.extension="mp3";
        p.params="-vn -acodec libmp3lame -ab 32kb -ac 1 -ar 22050";
        p.label="MP3 - Mono";
        list.add(p);        

        
        
        // The ogg presets set quality with -aq instead of -ab and give no -ar, so getBitrate and
        // getSampleRate return null for them.
        p = new AudioPresets();
        p.name= "ogg1";
        p.category="Audio";
        p.extension="ogg";
        p.params="-vn -acodec vorbis -aq 60 -vn -ac 2";
        p.label="OGG - Stereo";
        list.add(p);

        p = new AudioPresets();
        p.name= "ogg1";
        p.category="Audio";
        p.extension="ogg";
        p.params="-vn -acodec vorbis -aq 60 -vn -ac 1";
        p.label="OGG - Mono";
        list.add(p);
   
        p = new AudioPresets();
        p.name= "M4A";
        p.category="Audio";
        p.extension="m4a";
        p.params="-vn -acodec aac -ab 400kb -ac 2 -ar 48000";
        p.label="MPEG4 Audio - Very High Quality";
        list.add(p);

        p = new AudioPresets();
        p.name= "M4A";
        p.category="Audio";
        p.extension="m4a";
        p.params="-vn -acodec aac -ab 320kb -ac 2 -ar 48000";
        p.label="MPEG4 Audio - High Quality";
        list.add(p);

        p = new AudioPresets();
        p.name= "M4A";
        p.category="Audio";
        p.extension="m4a";
        p.params="-vn -acodec aac -ab 112kb -ac 2 -ar 48000";
        p.label="MPEG4 Audio";
        list.add(p);


        p = new AudioPresets();
        p.name= "CDWavStereo";
        p.category="Audio";
        p.extension="wav";
        p.params="-vn -acodec pcm_s16le -ar 44100 -ac 2";
        p.label="PCM for CD - Stereo";
        list.add(p);
        
        p = new AudioPresets();
        p.name= "CDWavMono";
        p.category="Audio";
        p.extension="wav";
        p.params="-vn -acodec pcm_s16le -ar 44100 -ac 1";
        p.label="PCM for CD - Mono";
        list.add(p);
        
        // The 24-bit and 32-bit PCM presets set only the codec, leaving sample rate, channels and
        // bitrate out of params.
        p = new AudioPresets();
        p.name= "PCM 24bit";
        p.category="Audio";
        p.extension="wav";
        p.params="-vn -acodec pcm_u24be";
        p.label="PCM 24-bit big-endian";
        list.add(p);        
         
        p = new AudioPresets();
        p.name= "PCM 32bit";
        p.category="Audio";
        p.extension="wav";
        p.params="-vn -acodec pcm_s32be";
        p.label="PCM 32-bit big-endian";
        list.add(p);                  
          

        p = new AudioPresets();
        p.name= "CDWavStereo";
        p.category="Audio";
        p.extension="wav";
        p.params="-vn -acodec pcm_s16le -ar 44100 -ac 2";
        p.label="WAV for CD - Stereo";
        list.add(p);    
      
         
          


        // The wma params have two spaces after -vn. The extractors still find -acodec and -ab
        // because they search for the flag text itself.
        p = new AudioPresets();
        p.name= "wma";
        p.category="Audio";
        p.extension="wma";
        p.params="-vn  -acodec wmav1 -ab 160kb";
        p.label="WMA1 - Windows Media Audio 1";
        list.add(p);
        p = new AudioPresets();
        p.name= "wma";
        p.category="Audio";
        p.extension="wma";
        p.params="-vn  -acodec wmav2 -ab 160kb";
        p.label="WMA2 - Windows Media Audio 2";
        list.add(p);



    return list;          
    }


    /**
     * A zero or negative number leaves its flag out of params but still shows in the label. For
     * example, samplerate 0 yields "0 Hz", and channels 0 yields an empty channel word.
     */
    public static AudioPresets create(int samplerate, int bitrate, int channels, String extension ){
          AudioPresets p = new AudioPresets();
           p.name= extension;
           p.category="Audio";
           p.extension=extension;
           // The extension is matched in lower case. An extension that getCodecForExtension does
           // not list leaves -acodec out, so the encoder picks its default for the format.
           String codec = getCodecForExtension(extension.toLowerCase(Locale.ROOT));
           // Flags are appended in a fixed order: codec, bitrate, channels, then sample rate. The
           // getters find them regardless of position.
           p.params="-vn";
           if(codec!=null) p.params+=" -acodec " + codec;
           if(bitrate>0) p.params+=" -ab " + bitrate+"kb";
           if(channels>0) p.params+=" -ac " + channels;
           if(samplerate>0) p.params+=" -ar " + samplerate;
           // create(44100, 128, 2, "mp3") gives params "-vn -acodec libmp3lame -ab 128kb -ac 2 -ar
           // 44100" and label "mp3 - 44100 Hz 128 kbps Stereo". A null extension throws.
           p.label=extension.toLowerCase()+" - "  + samplerate +" Hz "+ bitrate+" kbps " + getChannelFrom(channels);
           return p;
    }

    /**
     * Matches exact lower-case extensions only, which is why create lowercases first. Several
     * extensions share a codec: fla and flac give flac, ra and ram give real_288, and m4a and aac
     * give aac.
     */
    private static String getCodecForExtension(String ext) {
        if("mp3".equals(ext)) return "libmp3lame";
        if("wma".equals(ext)) return "wmav2";
        if("ogg".equals(ext)) return "vorbis";
        if("ac3".equals(ext)) return "ac3";
        if("m4a".equals(ext)) return "aac";
        if("gsm".equals(ext)) return "libgsm";
        if("aiff".equals(ext)) return "aiff";
        if("tta".equals(ext)) return "tta";
        if("rm".equals(ext)) return "real_144";
        if("ra".equals(ext)) return "real_288";
        if("ram".equals(ext)) return "real_288";
        if("adpcm".equals(ext)) return "adpcm_ima_qt";
        if("ape".equals(ext)) return "ape";
        if("wav".equals(ext)) return "pcm_s16le";
        if("mp2".equals(ext)) return "mp2";
        if("flac".equals(ext)) return "flac";
        if("fla".equals(ext)) return "flac";
        if("amr".equals(ext)) return "amrnb";
        if("aac".equals(ext)) return "aac";
        return null;
    }


    /**
     * Supplies the last word of the label built by create.
     */
    private static String getChannelFrom(int channels) {
        switch(channels){
            case 1: return "Mono";
            case 2: return "Stereo";
            // 6 and 8 are labelled as 5.1 and 7.1 layouts. Any other count gives an empty label
            // part.
            case 6: return "Surround 5.1";
            case 8: return "Surround 7.1";
            default:
                break;

        }
        return "";
    } 
    
    /**
     * Produces two lines, codec then bitrate, each ending in a newline; a flag missing from params
     * gives an empty line. For ac3dvd192 the result is "Audio codec: ac3\nAudio Bitrate: 192kb\n".
     */
    public String description(){
        StringBuffer buf = new StringBuffer();
        buf.append(extractFromParams("Audio codec", "-acodec ")+"\n");
        buf.append(extractFromParams
            ("Audio Bitrate","-ab ")+"\n");
        return buf.toString();
    }

    /**
     * Unlike the private single-argument version, this returns "" rather than null when search is
     * absent, and prefixes the value with key and ": ".
     */
    public String extractFromParams(String key, String search) {

        String result = "";
        int index = params.indexOf(search);
        if(index >= 0 ){
            // Everything after the flag is split on single spaces, and the first token is the
            // value. If the flag ends params, the token is "" and the result is just the key and
            // ": ".
            String [] arr = params.substring(index + search.length()).split(" ");
            String value = arr[0];
            // Removes every "lib" in the value, so "libmp3lame" becomes "mp3lame" and "libgsm"
            // becomes "gsm".
            value=value.replaceAll("lib", "");
            result =  key+": "+value;
        }
        return result;
    }

}
