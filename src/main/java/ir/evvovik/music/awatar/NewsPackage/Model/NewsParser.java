/*
 * Turns service JSON into NewsItem lists. Both methods catch every exception and return what they
 * built so far. parseNewsList can return a partial list that stops at the first bad entry.
 * parseNewsDetail returns zero items or exactly one.
 */
package ir.evvovik.music.awatar.NewsPackage.Model;

import java.util.ArrayList;

import ir.evvovik.music.awatar.NewsPackage.Model.items.NewsItem;
import ir.evvovik.music.awatar.NewsPackage.Model.items.NewsMedia;
import ir.evvovik.music.awatar.NewsPackage.Model.items.NewsSong;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsParser {
public static ArrayList parseNewsList(JSONObject jsonObjectres)
{
ArrayList<NewsItem> listOfNews=new ArrayList<>();
    try {
     // With a missing "NewsID" array, or a null argument, the catch returns an empty list.
     JSONArray list = jsonObjectres.getJSONArray("NewsID");
    for(int i=0;i<list.length();i++) {
        JSONObject jsonObject = list.getJSONObject(i);
        NewsItem newsItem=new NewsItem();
        // The first three entries (i = 0, 1, 2) keep the full image; from i = 3 on,
        // "&width=150&height=150" is appended for a smaller thumbnail.
        String imageUrl=i==0||i==1||i==2?jsonObject.getString("ImageUrl"):jsonObject.getString("ImageUrl")+"&width=150&height=150";
        newsItem.setImageUrl(imageUrl);
        newsItem.setTitle(jsonObject.getString("StNews"));
        newsItem.setSummary(jsonObject.getString("TNews"));
        newsItem.setId(jsonObject.getInt("Id"));
        newsItem.setType(jsonObject.getBoolean("Type"));
        listOfNews.add(newsItem);
    }}
    catch (Exception e){}

    return listOfNews;

}
public static ArrayList parseNewsDetail(JSONObject jsonObject)
{
    ArrayList<NewsItem> listOfNewsItems=new ArrayList<>();

    try{

        NewsItem newsItem= new NewsItem();
        newsItem.setImageUrl(jsonObject.getString("ImageUrl"));
        newsItem.setTitle(jsonObject.getString("StNews"));
        newsItem.setSummary(jsonObject.getString("TNews"));
        newsItem.setId(jsonObject.getInt("Id"));
        // "MNews" is optional; without it the content stays unset.
        if(jsonObject.has("MNews")) {
            newsItem.setContent(jsonObject.getString("MNews"));
        }



        // A missing media list throws, so the item is dropped and an empty list is returned.
        JSONArray dataArray = jsonObject.getJSONArray("NewsMultiMediaList");


for(int i=0;i<dataArray.length();i++)
{




    JSONObject jsonObject1 = dataArray.getJSONObject(i);
    // Skips entries whose address reads "null"; getString also gives that text for a JSON null.
    if (!jsonObject1.getString("MultiMediaAddress").equals("null")) {
        // "Title" picks the kind: "0" video, "1" music, "2" gallery. A later entry of the same
        // kind replaces an earlier one.
        if (jsonObject1.getString("Title").equals("0")) {
            NewsMedia videoitem = new NewsMedia();

            videoitem.setImageUrl(jsonObject1.getString("MultiMediaImage"));
            videoitem.setTitle(jsonObject1.getString("MultiMediaName"));
            videoitem.setId(jsonObject1.getString("Id"));
            videoitem.setFileName(jsonObject1.getString("MultiMediaAddress"));
            newsItem.setVideo(videoitem);
        }



    if (jsonObject1.getString("Title").equals("1")) {
        NewsSong musicitem = new NewsSong();

        musicitem.setId(jsonObject1.getString("Id"));
        musicitem.setImageUrl(jsonObject1.getString("MultiMediaImage"));
        musicitem.setTitle(jsonObject1.getString("MultiMediaName"));
        musicitem.setFileName(jsonObject1.getString("MultiMediaAddress"));
        newsItem.setMusic(musicitem);
    }
    if (jsonObject1.getString("Title").equals("2")) {
        NewsMedia galleryitem = new NewsMedia();

        galleryitem.setImageUrl(jsonObject1.getString("MultiMediaImage"));
        galleryitem.setTitle(jsonObject1.getString("MultiMediaName"));
        galleryitem.setId(jsonObject1.getString("Id"));
        galleryitem.setFileName(jsonObject1.getString("MultiMediaAddress"));
        newsItem.setGallery(galleryitem);
    }

}
}
   // Reached only if nothing above threw, so a partly parsed item is never returned.
   listOfNewsItems.add(newsItem);
  }
    catch (Exception ex){}

    return listOfNewsItems;

}
}
