/*
 * Plain data holder for a project's name, balance, date and comments.
 */
package com.ic.myMoneyTracker.Models;

import java.util.Date;

public class ProjectModel {
	public String _GuidId;
	public String ProjectName;
	public float Ballance;
	public Date Date;
	public String Comments;
}
