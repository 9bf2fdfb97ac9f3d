/*
 * Lets a student find a teacher by the ID typed in, pick one of that teacher's classes and bind to
 * the teacher. A search posts the ID, and a reply for a user with role 12 fills in the teacher's
 * name, school and class grid. The confirm button then runs a fixed chain of requests: check the
 * true name at the teacher's school, save the student's name and school, add the relation, then
 * fetch the relation notice. Each step starts the next one only from its success callback, and one
 * progress dialog stays up across the chain until a step stops it or the last reply arrives. The
 * class list, chosen class, teacher name and entry mode are public static fields, so they outlive
 * this screen.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.adapter.GradeClassAdapter;
import com.zalrino.lisspeaking.data.ClassInfo;
import com.zalrino.lisspeaking.data.UserInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.Verificat;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定教师页面
 */
public class BinDingTeacherActivity extends BaseActivity {
    /**
     * A shared, mutable list. It is emptied at each search and replaced by the ClassList parsed
     * for an accepted teacher. Being static, it keeps its contents after this screen finishes.
     */
    public static  List<ClassInfo> class_list = new ArrayList<ClassInfo>(); //班级信息
    /**
     * An empty string means no class chosen. This file only resets it, at each start and search.
     */
    public  static String classname = "";
    /**
     * Entry mode, taken from the intent extra "model". Only the value "identity" is tested, and it
     * changes where back, skip and a successful bind lead. Null or any other value is handled like
     * a plain close, or like the personal-centre page after a bind.
     */
    public  static String model = null;
    /**
     * Teacher's true name from the last accepted search. After a successful bind it is written
     * into the personal-centre row.
     */
    public  static String truename = "";
    @ViewInject(R.id.score_ll)
    LinearLayout score_ll;
    @ViewInject(R.id.back_tv)
    TextView back_tv; //后退
    @ViewInject(R.id.search_iv)
    ImageView search_iv; //搜索
    @ViewInject(R.id.search_rl)
    RelativeLayout search_rl; //搜索
    @ViewInject(R.id.teacherid_tv)
    TextView teacherid_tv; //老师ID编号
    @ViewInject(R.id.teachernickname_et)
    EditText teachernickname_et; //老师ID编号输入
    @ViewInject(R.id.truename_et)
    EditText truename_et; //学生真实姓名
    @ViewInject(R.id.teachername_tv)
    TextView teachername_tv; //老师姓名
    @ViewInject(R.id.grade_classs_gv)
    GridView grade_classs_gv; //老师的班级信息
    @ViewInject(R.id.confirm_binding_bt)
    public Button confirm_binding_bt; //确定绑定
    @ViewInject(R.id.noclass_tv)
    TextView noclass_tv;

    /**
     * Only the latest dialog is kept, because Loading replaces this reference each time it runs.
     */
    private MyProgressDialog dialog;
    private final String TAG = "BinDingTeacherActivity";
    private GradeClassAdapter gcadapter;
    /**
     * Set only when a search returns a user with role 12. bindingteacher reads its user ID, so
     * binding needs a successful search first.
     */
    private UserInfo teacherInfo;
    private AutoAdapterPage aap = new AutoAdapterPage();
    /**
     * Copied from the accepted teacher and sent as the student's school in both the name check and
     * the profile update. It stays empty until a teacher is found.
     */
    private String TeacherSchoolID = "";
    private String TeacherSchoolName = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_bindingteacher);
        // Binds the @ViewInject fields and the @OnClick methods. It must run after setContentView
        // and before any view field is touched.
        ViewUtils.inject(this);
        // A class chosen on an earlier visit is not carried over.
        classname = "";
        // Prefills the field with the true name held in preferences.
        truename_et.setText(SharedPreferencesUtil.GetTrueName());
        inti();
        // Overwrites the static value on every start, so a mode from an earlier visit does not
        // carry over. A missing extra gives null.
        model = getIntent().getStringExtra("model");

    }


    /** 初始化自适应设置 */
    private void inti() {
        // 图标的适应
        // 后退
        aap.SetSquareViewAdpater(back_tv, 0.0625f, true);
        // 搜索
        aap.SetViewAdapter(search_rl, 0.068f, 0, false);
        // Only layout sizes and text sizes change here, through AutoAdapterPage, with the figures
        // passed as they stand. No data is touched.
        aap.SetViewAdapter(truename_et, 0.068f, 0, false);
        aap.SetSquareViewAdpater(search_iv, 0.1068f, false);
        //确定
        aap.SetViewAdapter(confirm_binding_bt, 0.068f, 0, false);



        // 字体的适应
        aap.SetTextSize(teacherid_tv, 50);
        aap.SetTextSize(teachernickname_et, 40);
        aap.SetTextSize(truename_et, 40);
        aap.SetTextSize(confirm_binding_bt, 40);
        aap.SetTextSize(teachername_tv, 45);
        aap.SetTextSize(noclass_tv, 35);
    }

    /**
     * 点击确定绑定老师按钮
     */
    @OnClick(R.id.confirm_binding_bt)
    private void confirm_binding_bt( View v){

        // The button text picks the mode. "确定" runs the binding chain, and any other text turns
        // the button into a close action.
        if (confirm_binding_bt.getText().toString().equals("确定")){
            if (NetWorkHelper.IsHaveInternet(BinDingTeacherActivity.this) ) {
                // The network check comes first, so while offline the class prompt never shows.
                // With a class chosen, the chain goes on at CheckTrueNameInfo.
                if (classname.equals("")) {
                    Toast_Util.ToastString(getApplicationContext(), "请选择班级！");
                } else {
                    CheckTrueNameInfo();//检查真实姓名信息
                }
            } else {
                Toast_Util.ToastString(BinDingTeacherActivity.this, R.string.no_network);
            }

        }else {
            // Outside binding mode the button leaves the screen. Coming from the identity flow it
            // first opens SelectCourseActivity; otherwise it only finishes.
            if(model != null){
                if (model.equals("identity")) {

                    Intent intent = new Intent(this, SelectCourseActivity.class);
                    startActivity(intent);
                }
            }
            finish();

        }


    }

    /**
     * 点击返回按钮
     */
    @OnClick(R.id.back_tv)
    private void back_tv( View v){

        // Back from the identity flow reopens IdentityActivity with model "binding". In every case
        // this screen then finishes.
        if(model != null) {
            if (model.equals("identity")) {

                Intent intent = new Intent(getApplicationContext(), IdentityActivity.class);
                intent.putExtra("model", "binding");
                startActivity(intent);
            }
        }


        finish();

    }

    /**
     * 点击搜索按钮
     */
    @OnClick(R.id.search_iv)
    private void search_iv( View v){
        // While offline no request is sent, and the grid keeps whatever the last search showed.
        if (NetWorkHelper.IsHaveInternet(BinDingTeacherActivity.this)) {
            getteacherinfobyname(); //根据老师ID编号查找老师信息
        } else {
            Toast_Util.ToastString(BinDingTeacherActivity.this, R.string.no_network);
        }

    }


    /**
     * 根据老师ID编号查找老师信息
     */
    private void getteacherinfobyname( ){
        // The typed ID is sent as UserName unchanged; only the emptiness test trims it. So "  " is
        // rejected, but " 12 " is sent with its spaces.
        String tname = teachernickname_et.getText().toString();
        RequestParams params = new RequestParams();
        if (tname.trim().equals("")){
            Toast_Util.ToastString(getApplicationContext(), "请输入老师ID编号");
            teachernickname_et.setFocusable(true);
            teachernickname_et.requestFocus();
        }else {
            // Emptied before the request, so a failed search leaves no classes from the previous
            // teacher in the shared list.
            if (class_list != null){
                class_list.clear();
            }

            params.addBodyParameter("UserName", tname);
            // Shown before the send. Both the success and the failure callback dismiss it.
            Loading("搜索中...");
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST,
                    Configure.VerifyRelationUser,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {


                        }


                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.e(TAG, "aaaaaaaaaaaaaaaa=="
                                    + responseInfo.result);
                            // The regex "\\\\" matches a single backslash, so every backslash is
                            // dropped before parsing; for example, a\"b becomes a"b.
                            String result = responseInfo.result.replaceAll("\\\\", "");
                            Log.e(TAG, "搜索到老师信息result==" + result);
                            getGson(result);
                            disMissDialog();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.e(TAG, "error==" + msg);
                            disMissDialog();
                            // A failed request hides the teacher name and the grid and shows the
                            // message row. Only the two timeout texts below set its text, so any
                            // other error leaves the text it already had.
                            teachername_tv.setVisibility(View.INVISIBLE);
                            noclass_tv.setVisibility(View.VISIBLE);
                            grade_classs_gv.setVisibility(View.INVISIBLE);
                            if (msg.equals("java.net.SocketTimeoutException") ){
                                noclass_tv.setText("网络连接超时，请重新查找！");
                            }else if (msg.indexOf("ConnectTimeoutException") > 0){
                                noclass_tv.setText("网络连接失败，请重新查找！");
                            }
                        }
                    });
        }

    }

    /**
     * Parses a search reply and puts the screen into one of four states: teacher with classes,
     * teacher without classes, not a teacher, or not found. A null or empty reply only toasts a
     * network error. Success false, a missing key or any parse failure, such as a UserInfo of
     * null, ends in the not-found state with the name, the grid and the true-name field hidden.
     * The data field is parsed a second time as a JSON object holding UserInfo and ClassList.
     */
    public void getGson(String result) {
        if (result != null && result.length() != 0) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("Success")) {


                        JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                        Gson gson = new Gson();
                        UserInfo found = gson.fromJson(dataObject.getString("UserInfo"), UserInfo.class);
                        // Only UserRoles 12 is accepted as a teacher. For any other role the
                        // true-name field is hidden and nothing else changes, the teacher found
                        // before included.
                        if (found.getUserRoles() != 12){
                            Toast_Util.ToastString(getApplicationContext(), "当前用户名不是老师，请重新查找！");
                            truename_et.setVisibility(View.INVISIBLE);
                        }else{
                            teacherInfo = found;
                            // A new teacher drops any class picked for the previous one, so
                            // confirm needs a fresh pick.
                            classname = "";
                            teachername_tv.setVisibility(View.VISIBLE);
                            teachername_tv.setText("你的老师是:" + teacherInfo.getTrueName());
                            truename = teacherInfo.getTrueName();
                            // Concatenating with "" turns the school ID into text for the request
                            // parameters.
                            TeacherSchoolID = teacherInfo.getSchoolID() + "";
                            TeacherSchoolName = teacherInfo.getSchoolName();

                            if (class_list != null) {
                                class_list.clear();
                            }

                            // org.json returns the text "null" for a JSON null, so that text is
                            // excluded along with a real null. A missing ClassList key throws and
                            // ends in the not-found branch.
                            if (dataObject.getString("ClassList") != null && !dataObject.getString("ClassList").equals("null")) {
                                // Replaces the static list with a new list object from Gson. The
                                // list cleared just above is no longer the one stored here.
                                class_list = gson.fromJson(dataObject.getString("ClassList"), new TypeToken<List<ClassInfo>>() {
                                }.getType());
                                if (class_list == null || class_list.size() == 0) {
                                    noclass_tv.setVisibility(View.VISIBLE);
                                    grade_classs_gv.setVisibility(View.INVISIBLE);
                                    truename_et.setVisibility(View.INVISIBLE);
                                    noclass_tv.setText("该老师还没有添加班级,请老师先添加班级。");
                                } else {
                                    grade_classs_gv.setVisibility(View.VISIBLE);
                                    noclass_tv.setVisibility(View.INVISIBLE);
                                    // The grid gets a new adapter built on this list and the
                                    // teacher's user ID. The true-name field is shown only when
                                    // there is a class to pick.
                                    gcadapter = new GradeClassAdapter(this,class_list,teacherInfo.getUserID());
                                    grade_classs_gv.setAdapter(gcadapter);
                                    truename_et.setVisibility(View.VISIBLE);
                                }
                            }else{
                                noclass_tv.setVisibility(View.VISIBLE);
                                grade_classs_gv.setVisibility(View.INVISIBLE);
                                truename_et.setVisibility(View.INVISIBLE);
                                noclass_tv.setText("该老师还没有添加班级,请老师先添加班级。");
                            }
                            // When no new adapter was made, this refreshes the one left from an
                            // earlier search, if there is one.
                            if (gcadapter != null) {
                                gcadapter.notifyDataSetChanged();
                            }
                        }
                    }else {
                        // Success false gives the same hidden state as a parse failure.
                        teachername_tv.setVisibility(View.INVISIBLE);
                        noclass_tv.setVisibility(View.VISIBLE);
                        grade_classs_gv.setVisibility(View.INVISIBLE);
                        truename_et.setVisibility(View.INVISIBLE);
                        noclass_tv.setText("查找不到老师，请重新查找！");
                    }

                } catch (Exception e) {
                    teachername_tv.setVisibility(View.INVISIBLE);
                    noclass_tv.setVisibility(View.VISIBLE);
                    grade_classs_gv.setVisibility(View.INVISIBLE);
                    truename_et.setVisibility(View.INVISIBLE);
                    noclass_tv.setText("查找不到老师，请重新查找！");
                }

        }else {
            // A null or empty body is treated as a network error, not as a missing teacher.
            Toast_Util.ToastString(getApplicationContext(), "网络连接错误");
        }

    }



    /**
     * 点击确定绑定老师按钮后执行的绑定方法
     */
    private void bindingteacher( ){
        // Last request of the chain, reached only from AnalysisJson after the profile update. The
        // progress dialog from CheckTrueNameInfo is still up, and both callbacks here close it.
        // teacherInfo must be set, or reading its ID throws.
        Log.e(TAG, "GetUserID="+ SharedPreferencesUtil.GetUserID());
        Log.e(TAG, "teacherInfo=" + teacherInfo.getUserID());
        Log.e(TAG, "classname=" + classname);
        RequestParams params = new RequestParams();
        params.addBodyParameter("SelfID", SharedPreferencesUtil.GetUserID());
        // The student goes as SelfID and the teacher as OtherID. The class is sent by name only,
        // with ClassID left empty.
        params.addBodyParameter("OtherID",  teacherInfo.getUserID());
        params.addBodyParameter("Message",  "");
        params.addBodyParameter("ClassID", "");
        params.addBodyParameter("ClassName",  classname);
        params.addBodyParameter("IsNeedSure", "on");
        params.addBodyParameter("RelationType", "1");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                Configure.AddRelation, //绑定老师接口
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {


                    }


                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result.replaceAll("\\\\", "");
                        Log.e(TAG, "绑定老师返回的结果result==" + result);
                        // The result is handled before the dialog is dismissed, and by then
                        // getbindingresult may already have called finish().
                        getbindingresult(result);
                        disMissDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e(TAG, "error==" + msg);
                        disMissDialog();
                    }
                });

    }

    /** 绑定老师返回的结果 */
    private void getbindingresult(String result) {
        // On success it navigates by model, fetches the relation notice, updates the
        // personal-centre rows, toasts the server's data text and finishes. On failure, a message
        // containing 双方 sends the student on to SelectCourseActivity, and any other message is
        // only toasted. A body that fails to parse toasts a generic failure.
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean isSuccess = jsonObject.getBoolean("Success");

            if(isSuccess) {
                // Only the identity flow goes to SelectCourseActivity. A null or any other model
                // switches the main pager page instead.
                if(model != null){
                    if (model.equals("identity")) {
                        Intent intent = new Intent(this, SelectCourseActivity.class);
                        startActivity(intent);
                    }else {
                        ViewPager_MainActivtiy.updatePage(2,"C",PersonalCenterActivity.class);
                    }
                }else {
                    ViewPager_MainActivtiy.updatePage(2,"C",PersonalCenterActivity.class);
                }
                // Started without waiting for it; its reply may arrive after this activity has
                // finished.
                GetTeaRelation(); //获取老师关系提醒
                String message = jsonObject.getString("data");
                Session session = Session.getSession();
                // The personal centre's row views are only there once it has been shown.
                TextView titleTv = (TextView) session.get("3_title");
                if (titleTv != null) titleTv.setText("解除绑定老师");
                TextView contentTv = (TextView) session.get("3_content");
                // Writes the teacher's name from the search into the row whose title was just set.
                if (contentTv != null) contentTv.setText(truename);
                Toast_Util.ToastString(getApplicationContext(), message);

                finish();

            }else {
                // On failure the text comes from "message", not from "data" as on success.
                String message = jsonObject.getString("message");
                if (message.indexOf("双方") != -1) {
                    Intent intent = new Intent(this, SelectCourseActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    Toast_Util.ToastString(getApplicationContext(), message);
                }
            }

        }catch (Exception e){
            Log.e(TAG, "ssssssssssssssssssss=" + e);
            Toast_Util.ToastString(getApplicationContext(), "绑定老师失败");
        }

    }

    /**
     * Creates and shows a new progress dialog with the given text, and the field then points to
     * it. setCancelable(false) stops the back key from closing it, so only disMissDialog closes
     * it.
     */
    private void Loading(String str) {
        dialog = new MyProgressDialog(this, str);
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * Closes the current dialog. It does nothing when no dialog has been made yet or the dialog is
     * already hidden.
     */
    private void disMissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 获取老师关系提示
     */
    private void GetTeaRelation(){
        // Fetches the student's relation notice and stores it in preferences. Failures are silent
        // apart from a timeout toast. The toast uses the application context because the activity
        // may already be gone.
        RequestParams params = new RequestParams();
        params.addBodyParameter("SelfID", SharedPreferencesUtil.GetUserID());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                Configure.GetTeaRelation,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }


                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("获取老师关系", "aaaaaaaaaaaaaaaa=="
                                + responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // isNull is true both for a missing key and for a JSON null, and
                            // either case clears the stored relation IDs to empty strings.
                            String data = jsonObject.isNull("data") ? null : jsonObject.getString("data");
                            if (data != null) {
                                JSONObject dataObject = new JSONObject(data);
                                SharedPreferencesUtil.saveISRemoveRelation(dataObject.getString("Message"));
                                // Saved in the order OtherID, SelfID, ID. A missing key throws and
                                // is only logged, so the IDs keep their earlier values, though
                                // Message may already have been saved.
                                SharedPreferencesUtil.saveRelationID(dataObject.getString("OtherID"),dataObject.getString("SelfID"),dataObject.getString("ID"));
                            }else{
                                SharedPreferencesUtil.saveRelationID("","","");
                            }
                        }catch (Exception e){
                            Log.e("222222222222222","--------------" +e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (msg.equals("java.net.SocketTimeoutException")) {
                            Toast_Util.ToastString(getApplicationContext(), "网络连接超时");
                        }
                    }
                });

    }

    /**
     *	//检查真实姓名信息
     */
    public void CheckTrueNameInfo() {
        // First step of the binding chain. It trims the name and then removes every space, so " 张
        // 三 " becomes "张三". The same cleaning is repeated wherever the name is sent.
        String stutruename = truename_et.getText().toString().trim()
                .replaceAll(" ", "");
        // A true result from Verificat.checkturename is treated as a bad name. That test runs
        // before the emptiness test, so an empty name reaches it first.
        if (Verificat.checkturename(stutruename)){
            Toast_Util.ToastString(getApplicationContext(), "真实姓名不能有特殊字符！");
        }else if (stutruename.equals("")){
            Toast_Util.ToastString(getApplicationContext(), "真实姓名不能为空！");
        }else {

            // From here the dialog stays up until a step of the chain stops or bindingteacher gets
            // its reply.
            Loading("正在绑定老师...");
            RequestParams params = new RequestParams();
            // 添加参数
            params.addBodyParameter("UserID", SharedPreferencesUtil.GetUserID());
            params.addBodyParameter("SchoolID", TeacherSchoolID + "");
            params.addBodyParameter("TrueName", truename_et.getText().toString().trim().replaceAll(" ", ""));
            // 设置相关的网络请求连接
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST,
                    Configure.CheckTrueNameInfo,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.e(TAG, "aaaaaaaaaaaaaaaa=="
                                    + responseInfo.result);
                            String result = responseInfo.result.replaceAll("\\\\", "");
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Success is read as text, so both a JSON true and the string
                                // "true" match. A non-empty data value means the name is taken,
                                // and the row shows the typed name with data appended; for
                                // example, 李明 with data 2 shows 李明2.
                                if (jsonObject.getString("Success").trim().equals("true")) {
                                    String data = jsonObject.getString("data").trim();
                                    if (!data.equals("")){

                                        noclass_tv.setVisibility(View.VISIBLE);
                                        noclass_tv.setText("当前姓名已经被使用，建议使用:" + truename_et.getText().toString().trim() + data);

                                        Toast_Util.ToastString(getApplicationContext(), "该学校已有相同姓名的学生.");
                                        disMissDialog();
                                    }else{
                                        updateuserinfo();
                                    }
                                }else{
                                    // Any reply other than Success with non-empty data goes on to
                                    // the profile update, Success false included.
                                    updateuserinfo();
                                }
                            }catch (Exception e){
                                // A reply that fails to parse only closes the dialog, with no
                                // message.
                                disMissDialog();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.e(TAG, "修改用户信息错误error==" + msg);
                            disMissDialog();
                        }
                    });

        }
    }

    /**
     *	// 提交用户信息的修改
     */
    private void updateuserinfo() {
        // Second step of the chain. It saves the cleaned true name and the teacher's school as the
        // student's own. The success callback leaves the dialog open, because AnalysisJson either
        // starts bindingteacher or closes it.
        RequestParams params = new RequestParams();
        // 添加参数
        params.addBodyParameter("appID", Configure.AppID);
        params.addBodyParameter("UserID", SharedPreferencesUtil.GetUserID());
        params.addBodyParameter("SchoolId", TeacherSchoolID);
        params.addBodyParameter("SchoolName", TeacherSchoolName);
        params.addBodyParameter("TrueName", truename_et.getText().toString().trim().replaceAll(" ", ""));
        // 设置相关的网络请求连接
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                Configure.UpadteUserInfo,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {


                    }


                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e(TAG, "aaaaaaaaaaaaaaaa=="
                                + responseInfo.result);
                        String result = responseInfo.result.replaceAll("\\\\", "");
                        Log.e(TAG, "修改用户信息==" + result);
                        AnalysisJson(result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e(TAG, "修改用户信息错误error==" + msg);
                        Toast_Util.ToastString(getApplicationContext(), "帮助老师失败");
                        disMissDialog();
                    }
                });
    }

    /**
     *	// 解析数据
     */
    private void AnalysisJson(String json) {
        // Handles the profile-update reply. On Success it stores the user data, refreshes the
        // session's name view and starts bindingteacher; otherwise it closes the dialog and toasts
        // the server message. jsonObject is declared outside the try, so the catch can still read
        // data when a later step throws.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            if (jsonObject.getString("Success").trim()
                    .equals("true")) {
                Gson gson = new Gson();
                UserInfo userInfo = gson.fromJson(jsonObject.getString("data"),
                        UserInfo.class);


                String stutruename = truename_et.getText().toString().trim()
                        .replaceAll(" ", "");
                // Nothing is saved when the reply has no user ID, but the chain still goes on to
                // bindingteacher.
                if (userInfo.getUserID() != null){
                    if (stutruename.equals("")){
                        SharedPreferencesUtil.saveTruename(userInfo.getTrueName());
                    }else{
                        // The typed name is saved together with the server's true name and the
                        // school from the reply.
                        SharedPreferencesUtil.saveUserDataToPreferences(userInfo
                                        .getUserID(), userInfo.getUserName(),
                                stutruename, userInfo.getTrueName(), userInfo
                                        .getUserRoles(), userInfo
                                        .getSchoolID(), userInfo.getSchoolName());
                    }

                }
                // The view is looked up in the shared Session and may be absent, so it is checked
                // for null before use.
                TextView tv = (TextView) Session.getSession().get("truename_tv");
                if (tv != null){
                    tv.setText(stutruename);
                }

                bindingteacher();
            } else {
                disMissDialog();
                String erro = jsonObject.getString("message").trim();
                Toast_Util.ToastString(getApplicationContext(), "" + erro);
            }
        } catch (Exception e) {
            Log.e("aaaaaaaaaaaaaaaaaaaaaaa","#################33="+e);
            // Any exception after a successful parse lands here, one from the Success branch
            // included. A non-empty data then shows the same name-taken suggestion as the name
            // check.
            if (jsonObject != null){
                try {
                    String tuijian = jsonObject.getString("data");
                    if (tuijian != null){
                        if (!tuijian.equals("")){
                            Toast_Util.ToastString(getApplicationContext(), "绑定老师失败,该学校已有相同姓名的学生");
                            noclass_tv.setVisibility(View.VISIBLE);
                            noclass_tv.setText("当前姓名已经被使用，建议使用:" + truename_et.getText().toString().trim() + tuijian);
                            disMissDialog();
                        }else{
                            Toast_Util.ToastString(getApplicationContext(), "绑定老师失败");
                            disMissDialog();
                        }
                    }else{
                        Toast_Util.ToastString(getApplicationContext(), "绑定老师失败");
                        disMissDialog();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast_Util.ToastString(getApplicationContext(), "绑定老师失败");
                    disMissDialog();
                }
            }
        }
    }

}
