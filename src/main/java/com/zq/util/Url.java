/*
 * Holds the backend endpoint addresses as static strings built once, when the class loads, by
 * joining a base address, a path segment and an endpoint name. The base comes from the
 * kplan.base_url system property, with a default host when it is unset; setting the property after
 * the class has loaded changes nothing. The fields are public and not final, so any caller can
 * reassign them, and endpoints already built keep their old value.
 */
package com.zq.util;

public class Url {
	/**
	 * user and catalog_user hold the same segment, so endpoints built from either share the
	 * "/user/" path.
	 */
	private static String user = "/user/";
	private static String org = "/org/";
	private static String catalog_user = "/user/";
	private static String ch = "/ch/";
	public static String activities = "/activities/";

	/**
	 * Static initializers run in textual order, and the compiler rejects a forward reference by
	 * simple name, so this must stay above every field that uses it.
	 */
	private static String base_url = System.getProperty("kplan.base_url", "http://backend.example:8000");//服务器地址
	public static String user_reg = base_url + catalog_user + "reg";
	public static String user_reg_code = base_url + catalog_user + "send_reg_code";
	public static String user_find_pw = base_url + catalog_user + "send_find_pw";
	public static String reset_pw = base_url + catalog_user + "reset_pw";
	public static String login = base_url + catalog_user + "login";
	
	/**
	 * Endpoints under the "/ch/" segment, e.g. base + "/ch/org_condition".
	 */
	public static String org_condition = base_url+ch+"org_condition";
	public static String product_condition = base_url+ch+"product_condition";
	public static String class_type = base_url+ch+"class_type";
	public static String class_type_sub = base_url+ch+"class_type_sub";
	public static String home_hd = base_url+ch+"home_hd";
	public static String home_ad = base_url+ch+"home_ad";
	public static String hot_org = base_url+ch+"hot_org";
    /**
     * Differs from activity below only by segment: "/ch/activity" versus "/org/activity".
     */
    public static String ch_activity = base_url+ch+"activity";
	/**
	 * activity and org_activity resolve to the same address, as do product and org_product.
	 */
	public static String activity = base_url + org + "activity";
	public static String activity_index = base_url + org + "activity_index";
	public static String detail = base_url + org + "detail";
	public static String adviser = base_url + org + "adviser";
	public static String news = base_url + org + "news";
	public static String product = base_url + org + "product";
	public static String teacher = base_url + org + "teacher";
	public static String activity_detail = base_url + org + "activity_detail";
	public static String user_product = base_url + user + "user_product";
	public static String audition = base_url + user + "audition";//立即试听
	public static String attention_org = base_url + user + "attention_org";//关注机构
	public static String user_activity = base_url + user + "user_activity";//关注机构活动
	public static String product_detail = base_url + org + "product_detail";
	public static String try_product = base_url + user + "try_product";//体验课申请
	public static String sys_notice = base_url + user + "sys_notice";//系统公告
	public static String about_us = base_url + org + "about_us";//简介
	public static String news_detail = base_url + org + "news_detail";
	/**
	 * Endpoints under "/activities/", e.g. base + "/activities/info".
	 */
	public static String act_info = base_url + activities + "info";
	public static String img_upload = base_url + activities + "img_upload";
	public static String registration = base_url + activities + "registration";//报名
	public static String draw_detail = base_url + activities + "draw_detail";//获取投票详情
	public static String votes_add = base_url + activities + "votes_add";
	public static String draw_list = base_url + activities + "draw_list";
	public static String case_activity = base_url + user + "case_activity";//宝贝秀
	public static String score_product = base_url + org + "score_product";//课程评价
	
	public static String comment_list = base_url + org + "comment_list";//课程评论列表
	public static String send_comment = base_url + org + "send_comment";//课程发表评论
	
	public static String score_list = base_url + org + "score_list";//按星级 、时间提交 返回课程评价列表
	public static String product_score = base_url + user + "product_score";//返回用户参加的课程 及是否评价
	public static String join_activity = base_url + user + "join_activity";//返回课程参加的活动
	public static String add_focus = base_url + user + "add_focus";//关注 取消关注 机构
	public static String activities_collect = base_url + user + "activities_collect";//返回活动采集信息中奖情况
	public static String product_collect = base_url + user + "product_collect";//课程采集 收藏 取消收藏
	public static String org_activity = base_url + org + "activity";//机构活动
	public static String org_product = base_url + org + "product";//机构课程
	public static String base_info_set = base_url + user + "base_info_set";//用户信息设置
	public static String kids_info_set = base_url + user + "kids_info_set";//宝贝信息设置
	public static String unread_rows = base_url + user + "unread_rows";//获取未读信息条数
	public static String qa = base_url + user + "qa";//获取问题接口
	public static String sys_notice_read = base_url + user + "sys_notice_read";//阅读通知
	public static String join_match = base_url + user + "join_match";//报名比赛
	public static String teacher_detail = base_url + org + "teacher_detail";//老师详情
	public static String find_teacher_id = base_url + activities + "find_teacher_id";//查找老师
	public static String product_teacher_info = base_url + org + "product_teacher_info";//课程老师信息
	public static String score_product_list = base_url + org + "score_product_list";//返回宝贝评分
	public static String header_set = base_url + user + "header_set";//修改头像 和昵称
	/**
	 * A separate endpoint from reset_pw above, though both sit under "/user/".
	 */
	public static String reset_password = base_url + user + "reset_password";//重置密码
	public static String app_start = base_url + ch + "app_start";

	/**
	 * These two hosts are fixed and do not use base_url, so the kplan.base_url property does not
	 * move them; sixin_url ends in a slash so callers append a path directly.
	 */
	public static String sixin_url="http://service.example:7703/";
	public static String tiaokuan_url = "http://service.example:8000/clause";
	/**
	 * Still built from base_url even though it is declared after the fixed hosts.
	 */
	public static String account_repeat=base_url + user + "account_repeat";
}
