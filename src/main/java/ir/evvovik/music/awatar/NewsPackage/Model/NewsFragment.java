/*
 * Lists news items. onCreateView inflates the layout once and draws it from the copy stored by
 * ObjectKeys, so a list appears before any network call. A swipe or the menu refresh runs
 * fetchNews, which GETs the list, stores the reply text in ObjectKeys and then reloads from that
 * copy. The screen is therefore always drawn from the stored copy. newsJson holds the last copy
 * that parsed.
 */
package ir.evvovik.music.awatar.NewsPackage.Model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.NewsPackage.Model.adapter.NewsAdapter;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.app.MyApplication;
import ir.evvovik.music.awatar.prefs.ObjectKeys;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewsFragment extends Fragment {

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    public JSONObject newsJson;

    /**
     * No arguments are set; all data comes from ObjectKeys and the network.
     */
    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();



        return fragment;
    }
    /**
     * Runs on every onCreateView and sets the listener again on the kept rootView.
     */
    private void setupSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout)
                rootView.findViewById(R.id.swip_refresh_news);

        swipeRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                       fetchNews();

                    }
                });

    }
  /**
   * Builds a new adapter on each call. Any exception is swallowed and leaves the list as it was. A
   * null JSON reaches parseNewsList, which catches the failure and returns an empty list, so an
   * empty adapter is set.
   */
  public void showNewsList(JSONObject jsonObject)
    {
        try{
        RecyclerView recyclerView=rootView.findViewById(R.id.recyclenews);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        NewsAdapter newsAdapter=new NewsAdapter(getActivity(),
                NewsParser.parseNewsList(jsonObject));
        recyclerView.setAdapter(newsAdapter);}
        catch(Exception ex){

        }

    }

    /**
     * Sends the empty params map as a "{}" body.
     */
    public void fetchNews(){
        final Map<String,String> params=new HashMap<String, String>();

        String loadUrl=AppConfig.serviceUrl
                +AppConfig.rNewsMethod;
        // 0 = GET
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(0
                ,loadUrl,new JSONObject(params)
                ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                try{

                    // The reply is stored first and then read back, so the screen and the stored
                    // copy stay the same.
                    new ObjectKeys().setNewsObject(response.toString());
                    loadCachedNews();

                    // fetchNews is public and can run before setupSwipeRefresh has set the field.
                    if (swipeRefresh != null) {

                        swipeRefresh.setRefreshing(false);

                    }

                }catch(Exception ex){

                }



            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params=new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };
        // Same policy as the detail request: one attempt, up to 500 s, no automatic retry.
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(500000, 0, 1.0F));


        RequestQueue queue = MyApplication.getInstance().getRequestQueue();
        queue.add(jsonObjectRequest);
        // Clears the whole cache of the shared queue, not only this request's entry.
        queue.getCache().clear();
    }

  /**
   * If reading or parsing fails, newsJson keeps its old value, possibly null, and the list is
   * drawn from that.
   */
  public void loadCachedNews()
    {
        try
        { ObjectKeys objectKeys=new ObjectKeys();
          newsJson =new JSONObject(objectKeys.getNewsObject());
        }
        catch (Exception ex){
        }
        showNewsList(newsJson);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView survives view recreation, so inflating and the first cached load happen once
        // per fragment instance.
        if (rootView == null) {

            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.first_page_news_layout, container, false);


            loadCachedNews();

        }
        setupSwipeRefresh();
        RelativeLayout rl=rootView.findViewById(R.id.rl_main_news);
        // Light theme only; otherwise the layout's own background stays.
        if(AppUtils.isLightTheme())
        {
            rl.setBackgroundColor(getResources().getColor(R.color.Silver));

        }



        return rootView;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The spinner is cleared at once, not when the request ends; fetchNews clears it again in
        // its callbacks.
        if(id==R.id.menu_refresh)
        {

            fetchNews();
            swipeRefresh.setRefreshing(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            MyApplication.getInstance().trackScreen("مشاهده صفحه اول خبر");
            MyApplication.getInstance().logSelectContentSecond("تب خبر");


        }
    }
}
