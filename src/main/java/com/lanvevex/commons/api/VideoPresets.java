/*
 * Builds the catalogue of ffmpeg output presets and edits the options of one preset. getAll
 * creates every preset through add, in a fixed order; getYoutubePreset scans a freshly built
 * catalogue for the entry named YOUTUBE. description and modifyWith work on the params string of
 * one instance. description reads option values out of it through Preset.flagValue. modifyWith
 * splits it into tokens, sets or removes flags through applyIndex, setFlag and removeFlag, and
 * joins the tokens again. The flag names and the value arrays come from Preset, and none of the
 * methods keep state of their own between calls.
 */
package com.lanvevex.commons.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A preset is a set of ffmpeg output options in params, along with a file extension, a display
 * label, a category and, for the presets made for one player, the device name as listed in
 * ConvertAPI.devices. The options are written for the ffmpeg 5 command line; with "-vcodec libx264"
 * ExternalAPI adds the install folder's presets/libx264-*.ffpreset files.
 */
public class VideoPresets {

    /**
     * getAll registers the YouTube preset under this name and getYoutubePreset looks it up by the
     * same constant, so the two stay in step if the name changes.
     */
    private static final String YOUTUBE = "youtube";

    /**
     * Each name in getAll is distinct, so a lookup by name such as getYoutubePreset's finds at
     * most one preset.
     */
    public String name;
    public String category;
    public String extension;
    /**
     * Tokens separated by whitespace, each flag followed by its value where it takes one;
     * modifyWith relies on this flag-then-value order.
     */
    public String params;
    public String label;
    /**
     * Null for the generic presets that target no single player.
     */
    public String device;

    /**
     * These prefixes end without a space and are joined by plain concatenation, so every fragment
     * appended after them must start with a space. All three force the yuv420p pixel format, and
     * only the baseline one also fixes the level.
     */
    private static final String H264_BASELINE = "-vcodec libx264 -profile:v baseline -level 3.0 -pix_fmt yuv420p";
    private static final String H264_MAIN = "-vcodec libx264 -profile:v main -pix_fmt yuv420p";
    private static final String H264_HIGH = "-vcodec libx264 -profile:v high -pix_fmt yuv420p";
    /**
     * These audio fragments start without a space, so the string placed before them must end with
     * one, as in "-b:v 1500k " + MP3_STEREO.
     */
    private static final String AAC_STEREO = "-acodec aac -b:a 128k -ar 44100 -ac 2";
    private static final String MP3_STEREO = "-acodec libmp3lame -b:a 128k -ar 44100 -ac 2";

    /**
     * Every call builds a new list of new objects, so callers may change them freely.
     */
    public static List<VideoPresets> getAll() {
        // The presets appear in the list in the order of these add calls, grouped by container.
        List<VideoPresets> list = new ArrayList<VideoPresets>();

        // 3GP: H.263 accepts only the CIF family of frame sizes
        add(list, "3gp-qcif", "Mobile phones", "3gp",
                "-vcodec h263 -s 176x144 -r 15 -b:v 128k -acodec aac -b:a 32k -ar 8000 -ac 1",
                "3GP - H.263 176x144 / AAC Mono", "Mobile phones");
        add(list, "3gp-cif", "Mobile phones", "3gp",
                "-vcodec h263 -s 352x288 -r 15 -b:v 384k -acodec aac -b:a 64k -ar 22050 -ac 1",
                "3GP - H.263 352x288 / AAC Mono", "Nokia");
        add(list, "3gp-lg", "Mobile phones", "3gp",
                "-vcodec h263 -s 176x144 -r 15 -b:v 256k -acodec aac -b:a 64k -ar 22050 -ac 1",
                "LG Chocolate - 3GP H.263 176x144", "LG Chocolate");
        // This one uses H.264 rather than H.263, so the CIF-only frame sizes do not constrain its
        // 320x240.
        add(list, "3gp-h264", "Mobile phones", "3gp",
                H264_BASELINE + " -s 320x240 -r 15 -b:v 384k -acodec aac -b:a 64k -ar 22050 -ac 1",
                "3GP - H.264 320x240 / AAC Mono", null);

        // AVI
        add(list, "avi-xvid", "AVI", "avi",
                "-vcodec mpeg4 -vtag xvid -b:v 1500k " + MP3_STEREO,
                "AVI - MPEG-4 (XviD compatible) / MP3", null);
        add(list, "avi-xvid-hq", "AVI", "avi",
                "-vcodec mpeg4 -vtag xvid -b:v 3000k -acodec libmp3lame -b:a 192k -ar 48000 -ac 2",
                "AVI - MPEG-4 (XviD compatible) High Quality / MP3", null);
        add(list, "avi-msmpeg4", "AVI", "avi",
                "-vcodec msmpeg4 -b:v 1000k " + MP3_STEREO,
                "AVI - MS MPEG-4 v3 (DivX 3 compatible) / MP3", null);
        // The YouTube preset writes an AVI file and is tied to no device.
        add(list, YOUTUBE, "Web", "avi",
                "-vcodec mpeg4 -b:v 2000k " + MP3_STEREO,
                "YouTube - AVI MPEG-4 / MP3", null);
        add(list, "xbox", "Game consoles", "avi",
                "-vcodec mpeg4 -vtag xvid -s 640x480 -b:v 1500k " + MP3_STEREO,
                "xBox - AVI MPEG-4 640x480", "xBox");
        add(list, "archos", "Portable players", "avi",
                "-vcodec mpeg4 -vtag xvid -s 640x480 -b:v 1200k " + MP3_STEREO,
                "Archos - AVI MPEG-4 640x480", "Archos");
        add(list, "iriver", "Portable players", "avi",
                "-vcodec mpeg4 -vtag xvid -s 320x240 -b:v 512k " + MP3_STEREO,
                "iRiver - AVI MPEG-4 320x240", "iRiver");

        // DV: the target sets the frame size, the frame rate and the PCM sound
        add(list, "dv-pal", "DV", "dv", "-target pal-dv", "DV - PAL 720x576", null);
        add(list, "dv-ntsc", "DV", "dv", "-target ntsc-dv", "DV - NTSC 720x480", null);

        // FLV: Flash video takes sound at 44100, 22050 or 11025 Hz only
        add(list, "flv", "Flash", "flv",
                "-vcodec flv -b:v 768k " + MP3_STEREO,
                "Flash Video - Sorenson H.263 / MP3", null);
        add(list, "flv-h264", "Flash", "flv",
                H264_MAIN + " -b:v 1000k " + AAC_STEREO,
                "Flash Video - H.264 / AAC", null);

        // M4V
        add(list, "m4v", "MPEG-4", "m4v",
                H264_MAIN + " -b:v 1500k " + AAC_STEREO,
                "M4V - H.264 / AAC", null);
        add(list, "ipod", "Apple", "m4v",
                H264_BASELINE + " -s 320x240 -b:v 768k " + AAC_STEREO,
                "iPod - H.264 320x240", "iPod");
        add(list, "ipod-nano", "Apple", "m4v",
                H264_BASELINE + " -s 320x240 -b:v 512k " + AAC_STEREO,
                "iPod Nano - H.264 320x240", "iPod Nano");
        add(list, "ipod-touch", "Apple", "m4v",
                H264_BASELINE + " -s 480x320 -b:v 1000k " + AAC_STEREO,
                "iPod Touch - H.264 480x320", "iPod Touch");
        add(list, "appletv", "Apple", "m4v",
                H264_MAIN + " -s 1280x720 -b:v 5000k -acodec aac -b:a 160k -ar 48000 -ac 2",
                "Apple TV - H.264 1280x720", "Apple TV");

        // MOV
        add(list, "mov-h264", "QuickTime", "mov",
                H264_MAIN + " -b:v 2000k " + AAC_STEREO,
                "QuickTime - H.264 / AAC", null);
        add(list, "mov-mpeg4", "QuickTime", "mov",
                "-vcodec mpeg4 -b:v 1500k " + AAC_STEREO,
                "QuickTime - MPEG-4 / AAC", null);

        // MP4
        add(list, "mp4-h264", "MPEG-4", "mp4",
                H264_MAIN + " -b:v 2000k " + AAC_STEREO + " -movflags +faststart",
                "MPEG-4 - H.264 / AAC", null);
        add(list, "mp4-h264-720p", "MPEG-4", "mp4",
                H264_HIGH + " -s 1280x720 -b:v 5000k -acodec aac -b:a 192k -ar 48000 -ac 2 -movflags +faststart",
                "MPEG-4 - H.264 HD 1280x720 / AAC", null);
        add(list, "mp4-mpeg4", "MPEG-4", "mp4",
                "-vcodec mpeg4 -b:v 1500k " + AAC_STEREO,
                "MPEG-4 - MPEG-4 Part 2 / AAC", null);
        add(list, "iphone", "Apple", "mp4",
                H264_BASELINE + " -s 480x320 -b:v 1000k " + AAC_STEREO,
                "iPhone - H.264 480x320", "iPhone");
        add(list, "ipad", "Apple", "mp4",
                H264_MAIN + " -s 1280x720 -b:v 2500k -acodec aac -b:a 160k -ar 48000 -ac 2",
                "iPad - H.264 1280x720", "iPad");
        add(list, "android", "Mobile phones", "mp4",
                H264_BASELINE + " -s 800x480 -b:v 1200k " + AAC_STEREO,
                "Google Android - H.264 800x480", "Google Android");
        add(list, "blackberry", "Mobile phones", "mp4",
                H264_BASELINE + " -s 480x360 -b:v 768k " + AAC_STEREO,
                "Blackberry - H.264 480x360", "Blackberry");
        add(list, "palm", "Mobile phones", "mp4",
                H264_BASELINE + " -s 320x240 -b:v 384k " + AAC_STEREO,
                "Palm - H.264 320x240", "Palm");
        // The "-level 2.1" added here follows the main profile set by H264_MAIN, so the stream
        // asks for a lower level than the other main-profile presets.
        add(list, "psp", "Game consoles", "mp4",
                H264_MAIN + " -level 2.1 -s 480x272 -r 29.97 -b:v 768k -acodec aac -b:a 128k -ar 48000 -ac 2",
                "PSP - H.264 480x272", "PSP");
        add(list, "ps3", "Game consoles", "mp4",
                H264_HIGH + " -level 4.1 -s 1920x1080 -b:v 8000k -acodec aac -b:a 192k -ar 48000 -ac 2",
                "PS3 - H.264 1920x1080", "PS3");
        add(list, "zune", "Portable players", "mp4",
                H264_BASELINE + " -s 320x240 -b:v 768k " + AAC_STEREO,
                "Zune - H.264 320x240", "Zune");
        add(list, "walkman", "Portable players", "mp4",
                H264_BASELINE + " -s 320x240 -b:v 768k " + AAC_STEREO,
                "Walkman - H.264 320x240", "Walkman");
        add(list, "bravia", "TV", "mp4",
                H264_HIGH + " -s 1920x1080 -b:v 8000k -acodec aac -b:a 192k -ar 48000 -ac 2",
                "Bravia - H.264 1920x1080", "Bravia");

        // MPG
        add(list, "mpg-mpeg1", "MPEG", "mpg",
                "-vcodec mpeg1video -b:v 1500k -acodec mp2 -b:a 192k -ar 44100 -ac 2",
                "MPEG-1 - VCD quality / MP2", null);
        add(list, "mpg-mpeg2", "MPEG", "mpg",
                "-vcodec mpeg2video -b:v 4000k -acodec mp2 -b:a 192k -ar 48000 -ac 2",
                "MPEG-2 - DVD quality / MP2", null);
        // Unlike the other generic formats, both DVD presets carry the device "TV".
        add(list, "dvd-pal", "DVD", "mpg", "-target pal-dvd", "DVD - PAL 720x576 MPEG-2 / AC3", "TV");
        add(list, "dvd-ntsc", "DVD", "mpg", "-target ntsc-dvd", "DVD - NTSC 720x480 MPEG-2 / AC3", "TV");

        // WMV
        add(list, "wmv2", "Windows Media", "wmv",
                "-vcodec wmv2 -b:v 1500k -acodec wmav2 -b:a 128k -ar 44100 -ac 2",
                "Windows Media Video 8 / WMA 2", null);
        add(list, "wmv1", "Windows Media", "wmv",
                "-vcodec wmv1 -b:v 1500k -acodec wmav2 -b:a 128k -ar 44100 -ac 2",
                "Windows Media Video 7 / WMA 2", null);
        add(list, "zen", "Portable players", "wmv",
                "-vcodec wmv2 -s 320x240 -b:v 512k -acodec wmav2 -b:a 128k -ar 44100 -ac 2",
                "Creative Zen - WMV 320x240", "Creative Zen");

        // The sound track alone
        add(list, "mp3", "Audio", "mp3", "-vn -acodec libmp3lame -b:a 192k -ar 44100 -ac 2",
                "MP3 - 192 kbps Stereo", null);
        add(list, "mp3-128", "Audio", "mp3", "-vn -acodec libmp3lame -b:a 128k -ar 44100 -ac 2",
                "MP3 - 128 kbps Stereo", null);
        add(list, "wav", "Audio", "wav", "-vn -acodec pcm_s16le -ar 44100 -ac 2",
                "WAV - PCM 16-bit Stereo", null);
        add(list, "ogg", "Audio", "ogg", "-vn -acodec libvorbis -b:a 160k -ar 44100 -ac 2",
                "OGG - Vorbis 160 kbps Stereo", null);
        add(list, "m4a", "Audio", "m4a", "-vn -acodec aac -b:a 160k -ar 44100 -ac 2",
                "M4A - AAC 160 kbps Stereo", null);
        add(list, "wma", "Audio", "wma", "-vn -acodec wmav2 -b:a 128k -ar 44100 -ac 2",
                "WMA - Windows Media Audio 2", null);
        add(list, "flac", "Audio", "flac", "-vn -acodec flac -ar 44100 -ac 2",
                "FLAC - Lossless Stereo", null);
        add(list, "ac3", "Audio", "ac3", "-vn -acodec ac3 -b:a 192k -ar 48000 -ac 2",
                "AC3 - 192 kbps Stereo", null);
        add(list, "mp2", "Audio", "mp2", "-vn -acodec mp2 -b:a 192k -ar 44100 -ac 2",
                "MP2 - 192 kbps Stereo", null);

        return list;
    }

    /**
     * The arguments are positional, with label before device; swapping two of them still compiles,
     * so check the order when adding a preset.
     */
    private static void add(List<VideoPresets> list, String name, String category,
            String extension, String params, String label, String device) {
        VideoPresets p = new VideoPresets();
        p.name = name;
        p.category = category;
        p.extension = extension;
        p.params = params;
        p.label = label;
        p.device = device;
        list.add(p);
    }

    /**
     * @return the ffmpeg options of the AVI preset that YouTube accepts
     */
    public static String getYoutubePreset() {
        // The whole catalogue is rebuilt on each call, and the first preset whose name matches
        // wins.
        for (VideoPresets p : getAll()) {
            if (YOUTUBE.equals(p.name))
                return p.params;
        }
        // Reached only when no preset has the YouTube name, which cannot happen while getAll adds
        // it.
        return null;
    }

    /**
     * One "Key: value" line for each option that params sets, for example "Video codec: libx264".
     */
    public String description() {
        // The lines come out in the order of these calls, not in the order the flags appear in
        // params.
        StringBuffer buf = new StringBuffer();
        appendLine(buf, "Target", "-target");
        // "-vn" takes no value, so it gets a fixed line instead of going through appendLine.
        // contains matches it anywhere in the string, even inside a longer token.
        if (params.contains("-vn"))
            buf.append("No video\n");
        appendLine(buf, "Video codec", "-vcodec");
        appendLine(buf, "Frame size", Preset.FLAG_SIZE);
        appendLine(buf, "Video bitrate", Preset.FLAG_BITRATE_VIDEO);
        appendLine(buf, "Frame rate", Preset.FLAG_FRAMERATE_VIDEO);
        appendLine(buf, "Audio codec", "-acodec");
        appendLine(buf, "Audio bitrate", Preset.FLAG_BITRATE);
        appendLine(buf, "Sample rate", Preset.FLAG_SAMPLERATE);
        appendLine(buf, "Channels", Preset.FLAG_CHANNELS);
        return buf.toString();
    }

    /**
     * A flag for which flagValue returns null adds no line, so a preset lacking an option just
     * leaves it out of the description.
     */
    private void appendLine(StringBuffer buf, String key, String flag) {
        String value = Preset.flagValue(params, flag);
        if (value != null)
            buf.append(key + ": " + value + "\n");
    }

    /**
     * Rewrites params with the choices of the format chooser. reduce sets "-s widthxheight" and
     * its absence removes any frame size. The indexes point into the Preset arrays: the last index
     * ("Same as original") removes the option, a listed index sets it, and anything else leaves it
     * as it is. Video options are not touched in a preset without video (-vn), nor audio options
     * in one without sound (-an).
     */
    public void modifyWith(boolean reduce, int width, int height, int bitrateVideoIndex,
            int framerateVideoIndex, int channelsIndex, int samplerateIndex, int bitrateIndex) {
        // Splitting on runs of whitespace after trim yields one token per word. An empty params
        // gives a single empty token, which the join below turns back into an empty string.
        List<String> tokens = new ArrayList<String>(Arrays.asList(params.trim().split("\\s+")));
        // contains on the token list needs an exact token, unlike the substring test in
        // description.
        if (!tokens.contains("-vn")) {
            // With width 640 and height 480 the frame size value becomes "640x480".
            if (reduce)
                setFlag(tokens, Preset.FLAG_SIZE, width + "x" + height);
            else
                removeFlag(tokens, Preset.FLAG_SIZE);
            applyIndex(tokens, Preset.FLAG_BITRATE_VIDEO, Preset.arrBitrateVideo, bitrateVideoIndex);
            applyIndex(tokens, Preset.FLAG_FRAMERATE_VIDEO, Preset.arrFramerateVideo, framerateVideoIndex);
        }
        // An audio-free preset keeps its audio options as they are, and likewise a video-free one
        // keeps its video options above.
        if (!tokens.contains("-an")) {
            applyIndex(tokens, Preset.FLAG_CHANNELS, Preset.arrChannels, channelsIndex);
            applyIndex(tokens, Preset.FLAG_SAMPLERATE, Preset.arrSamplerate, samplerateIndex);
            applyIndex(tokens, Preset.FLAG_BITRATE, Preset.arrBitrate, bitrateIndex);
        }
        // The tokens are joined with single spaces, so any extra whitespace of the old params is
        // collapsed.
        StringBuffer buf = new StringBuffer();
        for (String t : tokens) {
            if (buf.length() > 0)
                buf.append(' ');
            buf.append(t);
        }
        // params is replaced in place, so a later description reflects the new options.
        params = buf.toString();
    }

    /**
     * With an array of 5 values, index 4 removes the flag, 0 to 3 set the value at that index, and
     * -1 or 5 leave the flag alone. With an empty array, arr.length - 1 is -1, so index -1 removes
     * the flag.
     */
    private static void applyIndex(List<String> tokens, String flag, String[] arr, int index) {
        if (index == arr.length - 1)
            removeFlag(tokens, flag);
        else if (index >= 0 && index < arr.length - 1)
            setFlag(tokens, flag, Preset.valueAt(arr, index));
    }

    /**
     * Only the first occurrence of the flag is changed.
     */
    private static void setFlag(List<String> tokens, String flag, String value) {
        int i = tokens.indexOf(flag);
        // A flag that is the last token has no value to replace, so a new flag and value pair is
        // appended and the trailing flag stays in the list.
        if (i >= 0 && i + 1 < tokens.size()) {
            tokens.set(i + 1, value);
        } else {
            tokens.add(flag);
            tokens.add(value);
        }
    }

    /**
     * Only the first occurrence of the flag and the token after it are removed.
     */
    private static void removeFlag(List<String> tokens, String flag) {
        int i = tokens.indexOf(flag);
        if (i >= 0) {
            // The value goes first so that index i still points at the flag when it is removed
            // next.
            if (i + 1 < tokens.size())
                tokens.remove(i + 1);
            tokens.remove(i);
        }
    }
}
