/*
 * Static helpers wrap a text, inserted as raw HTML, in a one-cell table at the given point size.
 * The size is raised by three on a Mac, so size 10 becomes 13 there.
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QTextBrowser;

public class BubbleTip extends QTextBrowser
{  
  public static String format( final String str, final int fontsize )
  {
    final int size = Util.isMac() ? (fontsize + 3 ): fontsize;
    return "<html><head><style type='text/css'>A:link {text-decoration: underlined;  color: #FFFFFF;}</head><body  bgcolor=#5185d0><table><tr height=76 valign=center><td colspan=2 style='color:#FFFFFF; font-size:" + size + "pt'>" + str + "</td></tr>" +
        "</table></body></html>";
  }
  
  public static String formatOrderNow( final String str, final int fontsize )
  {
    final int size = Util.isMac() ? (fontsize + 3 ): fontsize;
    // Unlike format, this sets no background colour or row height, and the text is black instead
    // of white.
    return "<html><body><table><tr><td colspan=2 style='color:#000000; font-size:" + size + "pt'>" + str + "</td></tr>" +
        "</table></body></html>";
  }
}
