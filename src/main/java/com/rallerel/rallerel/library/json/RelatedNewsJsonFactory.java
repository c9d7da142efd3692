package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.News;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedNewsJsonFactory
{
    private static final String JSON_TAG_NEWS = "relatednews";

    /**
     * Parses a News JSON response object to a list of News objects
     *
     * @return A list of News objects
     */
    public static ArrayList<News> parse(String jsonString, String positions) throws JSONException
    {
        ArrayList<News> news = new ArrayList<News>();
        JSONObject jsonObject = new JSONObject(jsonString);
        News newsObj;
        if(jsonObject.has(JSON_TAG_NEWS))
        {
            JSONArray newsArray = jsonObject.getJSONArray(JSON_TAG_NEWS);
            for(int i = 0; i < newsArray.length(); i++)
            {
                try
                {
                    newsObj = NewsJsonFactory.parse(newsArray.get(i).toString(), positions);
                    news.add(newsObj);
                }
                catch (JSONException e)
                {
                    // Didn't find a News item within this json object. This is not an error
                }
            }
        }

        return news;
    }

}
