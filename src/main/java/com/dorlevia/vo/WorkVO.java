/*
 * Plain fields of one work as a list carries it; in the tests top_type_id equals the channel index
 * of the list it appears in.
 */
package com.dorlevia.vo;

public class WorkVO {
	public int works_id;
	public int user_id;
	public String user_name;
	public String avatar_path;
	public int top_type_id;
	public int bottom_type_id;
	public String name;
	public int elapsed_secs;
	public int view_count;
	public int comment_count;
	public String thumb_path;
	public String file_path;
}
