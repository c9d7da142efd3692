/*
 * Builds a News item from one article's JSON text and accepts it only if one of the article's
 * topic tickers appears in the caller's positions string. Headline and url are required; the other
 * text fields default to null and tier defaults to 0. Each rejection surfaces as the same
 * JSONException, which callers can treat as a signal to skip the article. Rejections cover missing
 * topics, a non-object topics value, no tickers, or no ticker found in positions.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.News;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsJsonFactory
{
    private static final String JSON_TAG_ARTICLE_ID = "articleID";
    private static final String JSON_TAG_URL = "url";
    private static final String JSON_TAG_HEADLINE = "headline";
    private static final String JSON_TAG_DATE_PUBLISHED = "datePublished";
    private static final String JSON_TAG_DATE_PUBLISHED_RAW = "datePublishedRaw";
    private static final String JSON_TAG_PUBLICATION_NAME = "publicationName";
    private static final String JSON_TAG_SCORE = "score";
    private static final String JSON_TAG_EXCERPT = "excerpt";
    private static final String JSON_TAG_TICKER = "ticker";
    private static final String JSON_TAG_TIER = "tier";
    private static final String JSON_TAG_TOPICS = "topics";

    /**
     * Parses a News JSON response object to a News object
     *
     * @return a News object
     */
    public static News parse(String jsonString, String positions) throws JSONException
    {
        JSONObject newsObject = new JSONObject(jsonString);

        News news = new News();
        news.setHeadline(newsObject.getString(JSON_TAG_HEADLINE));
        news.setUrl(newsObject.getString(JSON_TAG_URL));
        news.setArticleId(newsObject.optString(JSON_TAG_ARTICLE_ID, null));
        news.setScore(newsObject.optString(JSON_TAG_SCORE, null));
        news.setDatePublishedRaw(newsObject.optString(JSON_TAG_DATE_PUBLISHED_RAW, null));
        news.setDatePublished(newsObject.optString(JSON_TAG_DATE_PUBLISHED, null));
        news.setPublicationName(newsObject.optString(JSON_TAG_PUBLICATION_NAME, null));
        // optInt gives 0 when tier is missing or not numeric.
        news.setTier(newsObject.optInt(JSON_TAG_TIER));
        news.setExcerpt(newsObject.optString(JSON_TAG_EXCERPT, null));
        if(newsObject.has(JSON_TAG_TOPICS))
        {
            try
            {
                JSONObject topicsObject = newsObject.getJSONObject(JSON_TAG_TOPICS);
                Iterator<?> keyIterator = topicsObject.keys();
                ArrayList<String> tickers = new ArrayList<>();
                // Topic values that are not JSON objects are skipped by the inner catch, and
                // objects without a ticker key add nothing, so tickers can end up empty.
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next().toString();
                    try
                    {
                        JSONObject keyObject = topicsObject.getJSONObject(key);
                        if(keyObject.has(JSON_TAG_TICKER)) {
                            tickers.add(keyObject.getString(JSON_TAG_TICKER));
                        }
                    }catch(JSONException ignored){
                    }
                }

                String tickerString = "";
                for(String ticker:tickers){
                    // String.contains makes this a substring test on the positions text, and the
                    // first matching ticker in key-iteration order wins. For tickers X and Y with
                    // positions containing only Y, the result is Y.
                    if(positions.contains(ticker)) {
                        tickerString = ticker;
                        break;
                    }
                }
                // An empty tickerString means no topic ticker matched, so the article is rejected.
                if(tickerString.equals("") || tickers.size() == 0)
                    throw new JSONException("Tickers returned in the news topic do not exists in the users account!");
                news.setTicker(tickerString);
            }
            catch (JSONException e)
            {
                // Rethrowing with one message means the caller cannot tell a malformed topics
                // value from a ticker that did not match.
                throw new JSONException("Tickers returned in the news topic do not exists in the users account!");
            }
        }
        else
        {
            throw new JSONException("Tickers returned in the news topic do not exists in the users account!");
        }

        return news;
    }

}
