/* Pages a chapter into screen-sized columns; driven by the app through javascript: URLs. */
(function () {
  var page = 0, count = 1, pageWidth = 1, fontSize = 21, pending = null;

  function app() { return window.JSInterface || null; }

  function fraction() { return count > 1 ? page / (count - 1) : 0; }

  function report() {
    var f = page <= 0 ? "0" : (page >= count - 1 ? "1" : String(page / (count - 1)));
    if (window.JSInterface) window.JSInterface.saveSelectedPage(f);
  }

  function show(animate) {
    var b = document.body;
    if (!b) return;
    b.style.transition = animate ? "transform 0.3s ease" : "none";
    b.style.transform = "translateX(" + (-page * pageWidth) + "px)";
  }

  // Sizes the columns to the window and counts the pages; keeps the given fraction.
  function layout(f) {
    var b = document.body;
    if (!b) return;
    var w = window.innerWidth || document.documentElement.clientWidth || 1;
    var h = window.innerHeight || document.documentElement.clientHeight || 1;
    b.style.fontSize = fontSize + "px";
    var cs = window.getComputedStyle(b);
    var padX = (parseFloat(cs.paddingLeft) || 0) + (parseFloat(cs.paddingRight) || 0);
    var colW = Math.max(1, w - padX);
    b.style.width = w + "px";
    b.style.height = h + "px";
    b.style.columnWidth = b.style.webkitColumnWidth = colW + "px";
    b.style.columnGap = b.style.webkitColumnGap = padX + "px";
    pageWidth = w;
    var marker = document.getElementById("book-js-end");
    if (!marker) {
      marker = document.createElement("span");
      marker.id = "book-js-end";
      marker.style.cssText = "display:block;height:0;margin:0;padding:0";
      b.appendChild(marker);
    }
    b.style.transition = "none";
    b.style.transform = "none";
    var right = Math.max(b.scrollWidth, marker.getBoundingClientRect().left + 1);
    count = Math.max(1, Math.ceil((right - 1) / w));
    page = Math.min(count - 1, Math.max(0, Math.round(f * (count - 1))));
    show(false);
  }

  window.nextPage = function (animate) {
    if (page >= count - 1) {
      if (window.JSInterface) window.JSInterface.openNextChapter();
      return;
    }
    page++;
    show(animate);
    report();
  };

  window.prevPage = function (animate) {
    if (page <= 0) {
      if (window.JSInterface) window.JSInterface.openPreviousChapter();
      return;
    }
    page--;
    show(animate);
    report();
  };

  window.setFontSize = function (n) {
    var v = parseFloat(n);
    if (!isNaN(v) && v > 0) fontSize = v;
    layout(fraction());
    report();
  };

  window.setColorTheme = function (background, text) {
    var f = fraction();
    document.documentElement.style.backgroundColor = background;
    if (document.body) {
      document.body.style.backgroundColor = background;
      document.body.style.color = text;
    }
    layout(f);
    report();
  };

  window.restoreSavedState = function (size, progress) {
    var f = parseFloat(progress);
    f = isNaN(f) ? 0 : Math.min(1, Math.max(0, f));
    var v = parseFloat(size);
    if (!isNaN(v) && v > 0) fontSize = v;
    if (!document.body) { pending = f; return; }
    layout(f);
    report();
  };

  function onReady() {
    var f = pending !== null ? pending : fraction();
    pending = null;
    layout(f);
    report();
  }

  document.addEventListener("DOMContentLoaded", onReady);
  window.addEventListener("load", function () { layout(fraction()); report(); });
  window.addEventListener("resize", function () { layout(fraction()); report(); });
})();
