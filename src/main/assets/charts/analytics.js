/*
 * Analytics detail charts (AnalyticsDetailActivity): reads the analytics data, width and height
 * through the JSInterface bridge (ChartWebViewHandler) and draws one labelled bar per row into
 * #chart with plain HTML, so it needs no SVG and no chart library.
 *   drawAnalytics("allocation" | "dividends" | "geography" | "risk")
 */
function drawAnalytics(kind) {
    var el = document.getElementById("chart");
    var data = {};
    try {
        data = JSON.parse(JSInterface.getJson()).analyticsData || {};
    } catch (e) {
        data = {};
    }
    var width = JSInterface.getWebViewWidth() / (window.devicePixelRatio || 1) || window.innerWidth;
    var rows = [], you = -1, i, max = 0;
    if (kind === "allocation" && data.assetAllocation && data.assetAllocation.data) {
        var series = data.assetAllocation.data[0].series || [];
        for (i = 0; i < series.length; i++) {
            for (var j = 0; j < series[i].length; j++) {
                rows.push([series[i][j].label, series[i][j].value * 100, "%"]);
            }
        }
    } else if (kind === "dividends" && data.dividends && data.dividends.series) {
        for (i = 0; i < data.dividends.series.length; i++) {
            rows.push([(data.dividends.labels || [])[i] || "", data.dividends.series[i], "$"]);
        }
    } else if (kind === "geography" && data.geographicAllocation && data.geographicAllocation.data) {
        for (i = 0; i < data.geographicAllocation.data.length; i++) {
            var area = data.geographicAllocation.data[i];
            rows.push([area.longName || area.name, area.percent * 100, "%"]);
        }
    } else if (kind === "risk" && data.risk && data.risk.ranges) {
        you = data.risk.index;
        for (i = 0; i < data.risk.ranges.length; i++) {
            var range = data.risk.ranges[i];
            rows.push([range.min + " - " + range.max, range.percent * 100, "%"]);
        }
    }
    for (i = 0; i < rows.length; i++) {
        max = Math.max(max, rows[i][1]);
    }
    var html = "";
    for (i = 0; i < rows.length; i++) {
        var bar = max > 0 ? Math.round((width - 150) * rows[i][1] / max) : 0;
        var value = rows[i][2] === "$" ? "$" + rows[i][1].toFixed(2) : rows[i][1].toFixed(1) + "%";
        html += "<div style='font:12px sans-serif;margin:4px;white-space:nowrap'>"
            + "<span style='display:inline-block;width:90px;overflow:hidden'>" + String(rows[i][0]).replace(/[<>&]/g, "") + "</span>"
            + "<span style='display:inline-block;height:12px;width:" + Math.max(bar, 1) + "px;background:"
            + (i === you ? "#EF6C00" : "#1E6FB8") + "'></span> " + value + "</div>";
    }
    el.innerHTML = rows.length ? html : "<div style='font:14px sans-serif;color:#777;text-align:center'>No data</div>";
}
