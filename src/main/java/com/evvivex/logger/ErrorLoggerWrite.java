/*
 * Plug-in that writes the given lines to the file at a path.
 */
package com.evvivex.logger;

import java.util.Collection;

public interface ErrorLoggerWrite {

	void write(String filePath,Collection<?> lines);

}
