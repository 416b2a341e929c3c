/*
 * Stand-in API, the pet cinema: the cinema home (banner, the movies with their showings by day), a
 * movie's detail, a showing with the seats left, and the ticket order (type 5), priced as seats
 * times the showing's price; the seats an order holds are taken from the showing as it is made.
 * A showing's "day" is counted from today.
 */
package standin;

import static standin.ApiServer.find;
import static standin.TrainApi.row;
import static standin.TrainApi.rows;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class CinemaApi implements ApiServer.Area {
    private static final String[] NEAR = {"今天", "明天", "后天"};

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/movie/movieHomeService.html", call -> {
            JSONObject cinema = s.db.getJSONObject("cinema");
            List<JSONObject> movies = new ArrayList<>();
            for (JSONObject movie : rows(cinema, "movies")) {
                TreeMap<Integer, List<JSONObject>> byDay = new TreeMap<>();
                for (JSONObject filming : rows(movie, "filmings")) {
                    byDay.computeIfAbsent(filming.getIntValue("day"), day -> new ArrayList<>()).add(filming);
                }
                List<JSONObject> days = new ArrayList<>();
                byDay.forEach((day, filmings) -> days.add(row("dateString", (day < NEAR.length ? NEAR[day]
                        : new SimpleDateFormat("EEE", Locale.CHINA).format(day(day).getTime())) + " " + format(day, "MM-dd"),
                        "filmingList", filmings)));
                movies.add(row("id", movie.get("id"), "name", movie.get("name"), "title", movie.get("title"),
                        "headPic", movie.get("headPic"), "dateList", days));
            }
            return row("bannerList", cinema.get("bannerList"), "movieList", movies);
        });

        s.route("dogwherehome/movie/movieDetailService.html", call ->
                row("movie", find(rows(s.db.getJSONObject("cinema"), "movies"), call.param("movieId"), "影片不存在"),
                        "telephone", s.phone()));

        s.route("dogwherehome/movieOrder/movieOrderReserveService.html", call -> {
            JSONObject movie = movieOf(s, call.param("filmingId"));
            JSONObject filming = find(rows(movie, "filmings"), call.param("filmingId"), "场次不存在");
            return row("name", movie.get("name"), "headPic", movie.get("headPic"), "time", time(filming),
                    "notice", s.db.getJSONObject("cinema").get("notice"), "price", filming.get("price"),
                    "originalPrice", filming.get("originalPrice"), "leftCount", filming.get("leftCount"));
        });

        s.route("dogwherehome/movieOrder/movieOrderCommitService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            JSONObject movie = movieOf(s, call.param("filmingId"));
            JSONObject filming = find(rows(movie, "filmings"), call.param("filmingId"), "场次不存在");
            int count = Integer.parseInt(call.param("count"));
            int left = filming.getIntValue("leftCount") + TrainApi.held(s, user, call.param("orderCode"));
            if (count < 1 || count > left) {
                throw new ApiServer.Fail("仅剩" + left + "个座位");
            }
            JSONObject order = s.order(user, call.param("orderCode"), 5, movie.getString("name") + " " + count + "座",
                    count * filming.getDoubleValue("price"), format(filming.getIntValue("day"), "MM月dd日 ") + filming.get("beginTimeString"));
            order.put("count", count);
            filming.put("leftCount", left - count);
            return TrainApi.submitted(user, order);
        });
    }

    /** The movie that has the showing filmingId. */
    private static JSONObject movieOf(ApiServer s, String filmingId) {
        for (JSONObject movie : rows(s.db.getJSONObject("cinema"), "movies")) {
            for (JSONObject filming : rows(movie, "filmings")) {
                if (filming.getString("id").equals(filmingId)) {
                    return movie;
                }
            }
        }
        throw new ApiServer.Fail("场次不存在");
    }

    private static String time(JSONObject filming) {
        return format(filming.getIntValue("day"), "MM月dd日 ") + filming.get("beginTimeString") + "-" + filming.get("endTimeString");
    }

    private static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        return day;
    }

    private static String format(int fromToday, String pattern) {
        return new SimpleDateFormat(pattern).format(day(fromToday).getTime());
    }
}
