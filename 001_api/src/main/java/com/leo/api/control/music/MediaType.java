/*
 * Section kinds of the command file, tracked while init parses it.
 */
package com.leo.api.control.music;

enum MediaType {
	music, poetry, story, dance, video
}
