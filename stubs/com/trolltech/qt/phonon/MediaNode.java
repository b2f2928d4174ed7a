/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.phonon;

/** Something a media path can connect: a source object or an output. */
public interface MediaNode {
}
