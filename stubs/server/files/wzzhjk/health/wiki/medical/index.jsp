<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">
<title>健康百科</title>
<script>
// health_wiki is the app's bridge: the article is handed over first, then the app opens its page
function read(id, title, summary, pic, time) {
    health_wiki.htmlCallJava(id, title, summary, pic, time);
    health_wiki.jumpHtml(new URL('article/' + id + '.html', location.href).href);
}
window.onload = function () { if (window.health_wiki) health_wiki.getRdLastTime('2024-05-02'); };
</script></head>
<body>
<h3>热点</h3>
<p><a href="javascript:read('1','春季如何预防感冒','勤洗手、多通风、适量运动。','1','2024-05-02')">春季如何预防感冒</a></p>
<p><a href="javascript:read('2','高血压患者的饮食','少盐少油，多吃蔬菜水果。','2','2024-04-20')">高血压患者的饮食</a></p>
</body></html>
