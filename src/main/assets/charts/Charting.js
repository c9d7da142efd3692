/*
 * Bundled chart script. SharedPreferencesHelper stores it as the chart script until the account's
 * own script is downloaded; chart pages run it with eval(JSInterface.getJavascript()).
 * Draws the data as an SVG line into the #chart element:
 *   nv.port.mobile.perfchart(data, zoom, "perf" | "account", options)
 *   nv.port.mobile.stockchart(data, zoom, options)
 *   nv.$("#chart").html(markup)
 * options: {hideLeftAxis: true} hides the value labels; {indexName: "..."} is shown as a caption.
 */
(function (window, document) {
    var nv = window.nv = window.nv || {};
    nv.port = nv.port || {};
    nv.port.mobile = nv.port.mobile || {};

    // Minimal selector: "#id" or a tag name, with html() to replace the content.
    nv.$ = function (selector) {
        var el = null;
        if (typeof selector === "string" && selector.charAt(0) === "#") {
            el = document.getElementById(selector.substring(1));
        } else if (typeof selector === "string") {
            el = document.getElementsByTagName(selector)[0] || null;
        } else {
            el = selector;
        }
        return {
            el: el,
            html: function (markup) {
                if (el) {
                    el.innerHTML = markup;
                }
                return this;
            }
        };
    };

    function chartElement() {
        var el = document.getElementById("chart");
        if (!el) {
            el = document.createElement("div");
            el.id = "chart";
            document.body.appendChild(el);
        }
        return el;
    }

    function format(v) {
        var abs = Math.abs(v);
        return abs >= 1000 ? v.toFixed(0) : v.toFixed(2);
    }

    // series: the [date, value] points to draw, or nothing.
    function draw(series, options) {
        var el = chartElement();
        var values = [];
        var i, v;
        series = series || [];
        options = options || {};
        for (i = 0; i < series.length; i++) {
            v = series[i][1];
            if (typeof v === "number" && isFinite(v)) {
                values.push(v);
            }
        }

        var width = el.clientWidth || parseInt(el.style.width, 10) || window.innerWidth || 300;
        var height = el.clientHeight || parseInt(el.style.height, 10) || window.innerHeight || 150;
        if (values.length < 2) {
            el.innerHTML = "<div style='text-align:center;color:#777;font:14px sans-serif;line-height:"
                + height + "px'>No chart data</div>";
            return;
        }

        var left = options.hideLeftAxis ? 4 : 48;
        var top = 8, bottom = 8, right = 4;
        var min = Math.min.apply(Math, values);
        var max = Math.max.apply(Math, values);
        if (max === min) {
            max += 1;
            min -= 1;
        }
        var points = [];
        for (i = 0; i < values.length; i++) {
            var x = left + (width - left - right) * i / (values.length - 1);
            var y = top + (height - top - bottom) * (max - values[i]) / (max - min);
            points.push(x.toFixed(1) + "," + y.toFixed(1));
        }
        // Green when the period ends up, red when it ends down.
        var color = values[values.length - 1] >= values[0] ? "#2E9E3E" : "#D23C3C";
        var svg = "<svg xmlns='http://www.w3.org/2000/svg' width='" + width + "' height='" + height + "'>"
            + "<polyline fill='none' stroke='" + color + "' stroke-width='2' points='" + points.join(" ") + "'/>";
        if (!options.hideLeftAxis) {
            svg += "<text x='2' y='" + (top + 10) + "' font-size='10' fill='#555'>" + format(max) + "</text>"
                + "<text x='2' y='" + (height - bottom) + "' font-size='10' fill='#555'>" + format(min) + "</text>";
        }
        if (options.indexName) {
            svg += "<text x='" + (width - right) + "' y='" + (top + 10) + "' font-size='10' fill='#555' text-anchor='end'>"
                + String(options.indexName).replace(/[<>&'"]/g, "") + "</text>";
        }
        el.innerHTML = svg + "</svg>";
    }

    // data: the performance chart data, {"perf": {zoom: series}, "account": {zoom: series}, ...}.
    nv.port.mobile.perfchart = function (data, zoom, type, options) {
        draw(data && data[type] ? data[type][zoom] : null, options);
    };

    // data: the stock chart data of the one ticker asked, {"data": {ticker: series}}; the server
    // picks the zoom's range.
    nv.port.mobile.stockchart = function (data, zoom, options) {
        var series = null;
        for (var ticker in (data && data.data) || {}) {
            series = data.data[ticker];
        }
        draw(series, options);
    };

    // Pages without SVG call setTimeout(canvg, 200); without the canvg library that is a no-op.
    if (typeof window.canvg === "undefined") {
        window.canvg = function () {};
    }
})(window, document);
