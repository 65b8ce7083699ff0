/*
 * Builds request bodies as JSON strings. Each method creates a JSONObject, puts its arguments
 * under fixed key names and returns the text. Under org.json, putting a null value removes that
 * key, so a null argument makes its field disappear from the body rather than appear as null. Int
 * arguments become JSON numbers and strings stay strings. A JSONException is only logged, and the
 * method still returns whatever keys were set before it.
 */
package com.zq.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils
{
    /**
     * Example: phone "123" gives {"mob":"123"}. A null phone gives "{}".
     */
    public static String getCodeJson(String phone)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("mob", phone);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * Sends the verification code and the new password together in one body, under the keys mob,
     * code and password.
     */
    public static String resetPsssJson(String phone, String code, String password)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("mob", phone);
            jobj.put("code", code);
            jobj.put("password", password);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * The password itself is not sent. user_auth is MD5Utils.MD5 of the password followed by the
     * id, so pass "abc" with user_id "7" hashes "abc7", and swapping the order would give a
     * different value.
     */
    public static String XitongJson(String user_id, String pass)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("user_id", user_id);
            String user_auth = MD5Utils.MD5(pass + user_id);
            jobj.put("user_auth", user_auth);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * The password goes out exactly as passed in, with no hashing here.
     */
    public static String loginJson(String account, String password)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("account", account);
            jobj.put("password", password);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * Carries the old and the new password side by side, each as given.
     */
    public static String repassJson(String user_id, String old_pwd, String new_pwd)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("user_id", user_id);
            jobj.put("old_pwd", old_pwd);
            jobj.put("new_pwd", new_pwd);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * The phone is sent under "account", the same key loginJson uses, and device is always the
     * literal "android".
     */
    public static String RegJson(String phone, String pw, String nick)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("account", phone);
            jobj.put("password", pw);
            jobj.put("nick", nick);
            jobj.put("device", "android");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * page is stored as a number, so page 2 gives "page":2, while the coordinates x and y stay
     * strings as passed. Any null filter, such as keyword, is left out of the body.
     */
    public static String JigouJson(int page, String uid, String keyword, String region_d, String age, String type, String type_sub, String x, String y)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("page", page);
            jobj.put("uid", uid);
            jobj.put("keyword", keyword);
            jobj.put("region_d", region_d);
            jobj.put("age", age);
            jobj.put("type", type);
            jobj.put("type_sub", type_sub);
            jobj.put("x", x);
            jobj.put("y", y);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jobj.toString();
    }

    /**
     * Uses the same filter keys as JigouJson but has no uid, x or y.
     */
    public static String KechengJson(int page, String keyword, String region_d, String age, String type, String type_sub)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("page", page);
            jobj.put("keyword", keyword);
            jobj.put("region_d", region_d);
            jobj.put("age", age);
            jobj.put("type", type);
            jobj.put("type_sub", type_sub);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        ToastUtils.ShowErrorMessage(jobj.toString());
        return jobj.toString();
    }

    /**
     * Uses the keys "name" and "region" where the other list builders use keyword and region_d.
     */
    public static String HuodongJson(int page, String uid, String name, String region, String age, String type)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("page", page);
            jobj.put("uid", uid);
            jobj.put("name", name);
            jobj.put("region", region);
            jobj.put("age", age);
            jobj.put("type", type);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        ToastUtils.ShowInfoMessage(jobj.toString());
        return jobj.toString();
    }

    /**
     * Every field is a string, including age. A null remarks value drops that key.
     */
    public static String YuyueJson(String uid, String pid, String cid, String parent_name, String child_name, String child_sex, String parent_phone, String age, String remarks)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("uid", uid);
            jobj.put("pid", pid);//机构id

            jobj.put("cid", cid);//课程id
            jobj.put("parent_name", parent_name);
            jobj.put("child_name", child_name);
            jobj.put("child_sex", child_sex);
            jobj.put("parent_phone", parent_phone);
            jobj.put("age", age);
            jobj.put("remarks", remarks);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * Expects user_auth to be computed already, unlike XitongJson, which derives it from the
     * password.
     */
    public static String YuyueHuodongJson(String activity_id, String user_id, String user_auth, String kids_name,
            String kids_age, String kids_sex, String parent_name, String parent_phone, String cid)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("activity_id", activity_id);
            jobj.put("user_id", user_id);

            jobj.put("user_auth", user_auth);
            jobj.put("kids_name", kids_name);
            jobj.put("kids_age", kids_age);
            jobj.put("kids_sex", kids_sex);
            jobj.put("parent_name", parent_name);
            jobj.put("parent_phone", parent_phone);
            jobj.put("cid", cid);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * page is stored as a number, while ch and name stay strings.
     */
    public static String DrawListJson(String ch, int page, String name)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("ch", ch);

            jobj.put("page", page);
            jobj.put("name", name);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * The key "cid" is the only link between the message and its course.
     */
    public static String SendZixunJson(String uid, String cid, String content)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("uid", uid);

            jobj.put("cid", cid);//课程id
            jobj.put("content", content);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * score is stored as a string as given, not converted to a number.
     */
    public static String SendPingjiaJson(String user_id, String user_auth, String score, String pid, String cid, String content)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("user_id", user_id);
            jobj.put("user_auth", user_auth);
            jobj.put("score", score);
            jobj.put("pid", pid);
            jobj.put("cid", cid);
            jobj.put("content", content);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * Puts sixteen keys. The birth date is split into year, month and day fields, and the picture
     * sizes are passed as strings.
     */
    public static String JoinActJson(String user_id, String user_name, String user_year, String user_month, String user_day,
            String user_sex, String user_mob, String user_org, String user_draw_name, String group,
            String img_a, String img_b,String f_path_pic_width,String f_path_pic_height, String f_path_kid_width,String f_path_kid_height)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("user_id", user_id);
            jobj.put("user_name", user_name);
            jobj.put("user_year", user_year);
            jobj.put("user_month", user_month);
            jobj.put("user_day", user_day);
            jobj.put("user_sex", user_sex);
            jobj.put("user_mob", user_mob);
            jobj.put("user_org", user_org);
            jobj.put("user_draw_name", user_draw_name);
            jobj.put("group", group);
            jobj.put("img_a", img_a);
            jobj.put("img_b", img_b);
            
            jobj.put("f_path_pic_width", f_path_pic_width);
            jobj.put("f_path_pic_height", f_path_pic_height);
            jobj.put("f_path_kid_width", f_path_kid_width);
            jobj.put("f_path_kid_height", f_path_kid_height);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jobj.toString();
    }
    /**
     * Puts eleven profile keys, each as a string alongside the id and auth pair.
     */
    public static String SaveZhanghu(String user_id,String user_auth,String nick,String mobile,String sex,String relation,String name,String age,String education,String job,String addr)
    {
        JSONObject obj=new JSONObject();
        try
        {
            obj.put("user_id", user_id);
            obj.put("user_auth", user_auth);
            obj.put("nick", nick);
            obj.put("mobile", mobile);
            obj.put("sex", sex);
            obj.put("relation", relation);
            obj.put("name", name);
            obj.put("age", age);
            obj.put("education", education);
            obj.put("job", job);
            obj.put("addr", addr);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return obj.toString();
    }
    /**
     * Sends both birth_date and year as separate fields without checking them against each other.
     */
    public static String SaveChild(String user_id,String user_auth,String k_id,String name,String birth_date,String sex,String interest,String hope_study,String year)
    {
        JSONObject obj=new JSONObject();
        try
        {
            obj.put("user_id", user_id);
            obj.put("user_auth", user_auth);
            obj.put("k_id", k_id);
            obj.put("name", name);
            obj.put("birth_date", birth_date);
            obj.put("sex", sex);
            obj.put("interest", interest);
            obj.put("hope_study", hope_study);
            obj.put("year", year);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
