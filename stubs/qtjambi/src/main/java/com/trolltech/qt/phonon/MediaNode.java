// Stand-in for Qt Jambi 4 (served nowhere): a node of a Phonon media graph (source, output or video widget).
package com.trolltech.qt.phonon;

public interface MediaNode {
}
