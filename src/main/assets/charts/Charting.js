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

    function parse(data) {
        if (typeof data === "string") {
            try {
                return JSON.parse(data);
            } catch (e) {
                return null;
            }
        }
        return data;
    }

    // A number from a point: a plain number, the last number of an array, or a value-like field.
    function pointValue(p) {
        var keys = ["value", "close", "price", "y", "v", "percent", "change"];
        var i;
        if (typeof p === "number") {
            return p;
        }
        if (typeof p === "string" && p !== "" && !isNaN(p)) {
            return parseFloat(p);
        }
        if (p instanceof Array) {
            for (i = p.length - 1; i >= 0; i--) {
                if (typeof pointValue(p[i]) === "number") {
                    return pointValue(p[i]);
                }
            }
            return null;
        }
        if (p && typeof p === "object") {
            for (i = 0; i < keys.length; i++) {
                if (typeof p[keys[i]] === "number") {
                    return p[keys[i]];
                }
            }
            for (var k in p) {
                if (p.hasOwnProperty(k) && typeof p[k] === "number") {
                    return p[k];
                }
            }
        }
        return null;
    }

    // Finds the first array of points, preferring the given keys (series type, zoom level).
    function findSeries(data, preferredKeys, depth) {
        var i, k, found;
        if (data instanceof Array) {
            return data;
        }
        if (!data || typeof data !== "object" || depth > 3) {
            return [];
        }
        for (i = 0; i < preferredKeys.length; i++) {
            k = preferredKeys[i];
            if (k && data.hasOwnProperty(k)) {
                found = findSeries(data[k], preferredKeys, depth + 1);
                if (found.length) {
                    return found;
                }
            }
        }
        for (k in data) {
            if (data.hasOwnProperty(k) && data[k] && typeof data[k] === "object") {
                found = findSeries(data[k], preferredKeys, depth + 1);
                if (found.length) {
                    return found;
                }
            }
        }
        return [];
    }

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

    function draw(data, preferredKeys, options) {
        var el = chartElement();
        var series = findSeries(parse(data), preferredKeys, 0);
        var values = [];
        var i, v;
        options = options || {};
        for (i = 0; i < series.length; i++) {
            v = pointValue(series[i]);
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

    nv.port.mobile.perfchart = function (data, zoom, type, options) {
        draw(data, [type, zoom, "performancechartdata"], options);
    };

    nv.port.mobile.stockchart = function (data, zoom, options) {
        draw(data, [zoom, "stockchartdata"], options);
    };

    // Pages without SVG call setTimeout(canvg, 200); without the canvg library that is a no-op.
    if (typeof window.canvg === "undefined") {
        window.canvg = function () {};
    }
})(window, document);
