/*
 * Adds touch control to a web-based TV portal shown in an StbWebView, on touchscreen devices that
 * are not in television UI mode. install attaches one controller per activity as a global layout
 * listener. Each layout pass finds the first StbWebView under the window's decor view, injects the
 * page script whenever that view changes, and refits the viewport. It also hides two older control
 * views and adds a bottom-right row of three buttons when none is referenced. The injected
 * JavaScript fits the page viewport, adds a touch seek bar to playback screens, overlays a
 * scrolling list on channel and guide tables, and turns taps and vertical swipes into the portal's
 * own handlers. The activity, WebView and button row are all held through weak references.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import mymagic.stb.tv.R;

/**
 * Each instance serves one activity and is registered as its decor view's global layout listener.
 * onGlobalLayout therefore runs after every layout pass and has to stay cheap and repeatable: it
 * reinjects only when the WebView instance changes, and builds the button row only while none is
 * referenced.
 */
public final class MyMagicTouch implements ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * Maps each activity to its controller. Keys are weak, so an entry disappears once its
     * activity is collected. Because the controller refers to the activity only through a
     * WeakReference, the value does not pin its own key. install checks this map to register at
     * most one listener per activity, and prepare reads the controller back from it.
     */
    private static final WeakHashMap<Activity,MyMagicTouch> owners =
        new WeakHashMap<Activity,MyMagicTouch>();
    /**
     * Weak so the static map and the tree observer do not keep a finished activity alive;
     * onGlobalLayout returns at once when this has been cleared.
     */
    private final WeakReference<Activity> owner;
    /**
     * The last StbWebView handed to page(). It starts with a null referent, so the first layout
     * pass that finds a WebView always differs and injects; a later replacement WebView differs
     * again and is injected too. Button clicks read this field at click time, so they act on
     * whichever WebView is current.
     */
    private WeakReference<StbWebView> web = new WeakReference<StbWebView>( null );
    /**
     * The button row added to the content frame. While it is still referenced, onGlobalLayout
     * skips building another one.
     */
    private WeakReference<LinearLayout> bar = new WeakReference<LinearLayout>( null );
    private float x, y;
    private boolean moved;

    // Injected into portal pages: viewport fitting, playback seek bar,
    // touch-scrollable lists and tap/swipe handling for the portal UI.
    private static final String PAGE_TOUCH_SOURCE =
        "(function(){\n" +
        "    if(window.__mymagicViewport18)return;\n" +
        "    var style=document.createElement('style');\n" +
        "    style.textContent='html,body{margin:0!important;padding:0!important;overflow:hidden!important;}#body_el{margin:0!important;left:0!important;top:0!important;}';\n" +
        "    document.head.appendChild(style);\n" +
        "    function measure(){\n" +
        "        var root=document.getElementById('body_el');if(!root)return null;\n" +
        "        var width=root.offsetWidth,height=root.offsetHeight;\n" +
        "        if(width<320||height<200||width>4096||height>2160)return null;\n" +
        "        var meta=document.querySelector('meta[name=\"viewport\"]');\n" +
        "        if(!meta){meta=document.createElement('meta');meta.name='viewport';document.head.appendChild(meta);}\n" +
        "        var content='width='+width+',height='+height+',user-scalable=no';\n" +
        "        if(meta.content!==content)meta.content=content;\n" +
        "        if(window.scrollX||window.scrollY)window.scrollTo(0,0);\n" +
        "        return [width,height];\n" +
        "    }\n" +
        "    window.__mymagicViewport18={measure:measure};\n" +
        "    window.addEventListener('resize',measure);window.addEventListener('load',measure);\n" +
        "    measure();setTimeout(measure,250);setTimeout(measure,1200);\n" +
        "}());\n\n" +
        "(function(){\n" +
        "    'use strict';\n" +
        "    if(window.__mymagicPlayback18)return;\n" +
        "    var gesture=null,lastEnd=0,label=null;\n" +
        "    function blocked(){return typeof parentLockBox!=='undefined'&&parentLockBox.plbActive || typeof individualSettingsBox!=='undefined'&&individualSettingsBox.plcbActive || typeof dialogBox!=='undefined'&&dialogBox.dbActive || document.querySelector('.dialogBoxBG') || typeof messageBox!=='undefined'&&messageBox.mbActive;}\n" +
        "    function active(fn){return typeof fn==='function' && (typeof kdMod==='undefined'?(window.onkeydown===fn||window.onkeypress===fn):(kdMod?window.onkeydown:window.onkeypress)===fn);}\n" +
        "    function model(){\n" +
        "        if(blocked()||typeof cur_mode==='undefined')return null;\n" +
        "        if(typeof tvPlayer!=='undefined'&&typeof tvPlayer_mode!=='undefined'&&cur_mode===tvPlayer_mode&&active(window.Hlp_tvPlayer_driver))return {kind:'tv',player:tvPlayer,panel:'tv_info_panel',bar:'tvp_timebar_cont'};\n" +
        "        if(typeof tvArcPlayer!=='undefined'&&typeof arcTvMode!=='undefined'&&cur_mode===arcTvMode&&active(window.Hlp_tvArcPlayer_driver))return {kind:'arc',player:tvArcPlayer,panel:'ap_info_panel',bar:'ap_timebar_cont'};\n" +
        "        if(typeof myPlayer!=='undefined'&&typeof video_pleyer_mode!=='undefined'&&cur_mode===video_pleyer_mode&&active(window.Hlp_myPlayer_Driver))return {kind:'vod',player:myPlayer,panel:'mp_info_panel',bar:'vc_timebar_cont'};\n" +
        "        return null;\n" +
        "    }\n" +
        "    function show(m,hold){\n" +
        "        var p=m.player;\n" +
        "        if(m.kind==='tv')p.ShowChInfo(hold?1:0);\n" +
        "        else if(m.kind==='arc'){globalTimer.removeTask(p.slide_info_timeoutID);p.ShowInfoPanel(hold?1:0);}\n" +
        "        else{\n" +
        "            globalTimer.removeTask(p.slide_info_timeoutID);globalTimer.removeTask(window.hide_panel_timeoutID);\n" +
        "            var el=document.getElementById(m.panel);if(el)el.style.top=p.top_panel+'px';\n" +
        "            p.ShowInfo();\n" +
        "            if(!hold)window.hide_panel_timeoutID=globalTimer.addTask(10000,'myPlayer.mp_hide_info();',-1,1);\n" +
        "        }\n" +
        "    }\n" +
        "    function identity(m){return m.kind==='tv'?m.player.currWatchChNum:m.kind==='arc'?m.player.ch_id:m.player.curUrl;}\n" +
        "    function range(m){\n" +
        "        if(m.kind==='vod'){\n" +
        "            var len=Number(m.player.curMediaLen);\n" +
        "            if(!(len>0))len=Number(myStb.GetMediaLen());\n" +
        "            if(!isFinite(len)||len<=1||m.player.contType==='image')return null;\n" +
        "            m.player.curMediaLen=len;\n" +
        "            return {start:0,end:len,min:0,max:len-1};\n" +
        "        }\n" +
        "        if(typeof tvArcPlayer==='undefined'||typeof tvChanelList==='undefined'||Number(v_ar_global_settings.tvarc_use)!==1)return null;\n" +
        "        var index=identity(m),ch=tvChanelList.chanel_list_ar[index],epg=m.kind==='tv'?m.player.ArListEPGCurrCh[0]:m.player.currEpg[0];\n" +
        "        if(!ch||Number(ch.isArc)!==1||!epg)return null;\n" +
        "        var template=tvArcPlayer.templates_ar[ch.tvarc_url_templ_id],now=get_CurentTimestamp();\n" +
        "        if(!template)return null;\n" +
        "        var start=Number(epg.time_start),end=Number(epg.time_end),min=Math.max(start,now-Number(template.arc_long)*3600),max=Math.min(end-1,now-Number(template.arc_min_shift)*60-1);\n" +
        "        if(!isFinite(start+end+min+max)||end<=start||max<min)return null;\n" +
        "        return {start:start,end:end,min:min,max:max,ch:index};\n" +
        "    }\n" +
        "    function hit(m,x,y){\n" +
        "        var bar=document.getElementById(m.bar),panel=document.getElementById(m.panel);\n" +
        "        if(!bar||!panel||getComputedStyle(panel).visibility==='hidden'||getComputedStyle(bar).visibility==='hidden')return null;\n" +
        "        var r=bar.getBoundingClientRect();\n" +
        "        // Expand the thin green strip to a finger-sized vertical hit area.\n" +
        "        return r.width>0&&x>=r.left&&x<=r.right&&y>=r.top-10&&y<=r.bottom+10?{el:bar,rect:r}:null;\n" +
        "    }\n" +
        "    function value(g,x){var r=g.hit.rect,p=Math.max(0,Math.min(1,(x-r.left)/r.width));return Math.round(Math.max(g.range.min,Math.min(g.range.max,g.range.start+p*(g.range.end-g.range.start))));}\n" +
        "    function preview(g,x){\n" +
        "        g.value=value(g,x);\n" +
        "        if(!label){label=document.createElement('div');label.id='mymagic-seek-preview';label.style.cssText='position:fixed;z-index:2147483646;pointer-events:none;padding:8px 16px;border-radius:8px;background:#102f48;color:white;font:bold 28px sans-serif;white-space:nowrap;';document.body.appendChild(label);}\n" +
        "        var sec=g.value,text;\n" +
        "        if(g.model.kind==='vod')text=Math.floor(sec/3600)+':'+('0'+Math.floor(sec%3600/60)).slice(-2)+':'+('0'+sec%60).slice(-2);\n" +
        "        else{var dt=new Date((sec+(Number(indSett.corrTimeZoneEPG||12)-12)*3600)*1000);text=('0'+dt.getHours()).slice(-2)+':'+('0'+dt.getMinutes()).slice(-2)+':'+('0'+dt.getSeconds()).slice(-2);}\n" +
        "        label.textContent=text;label.style.left=Math.max(g.hit.rect.left,Math.min(x-70,g.hit.rect.right-155))+'px';label.style.top=Math.max(0,g.hit.rect.top-55)+'px';\n" +
        "    }\n" +
        "    function clean(){if(label){label.remove();label=null;}}\n" +
        "    function commit(g){\n" +
        "        var m=model();\n" +
        "        if(!m||m.kind!==g.model.kind||identity(m)!==g.identity||!g.range)return;\n" +
        "        var fresh=range(m);if(!fresh||fresh.start!==g.range.start||fresh.end!==g.range.end)return;\n" +
        "        var target=Math.round(Math.max(fresh.min,Math.min(fresh.max,g.value)));\n" +
        "        if(m.kind==='vod'){\n" +
        "            // Standard portal seek updates status/timers and calls SetPosTime once.\n" +
        "            m.player.changeTimePos(target-m.player.curTimePos);m.player.RefreshCurPos();\n" +
        "            var fill=document.getElementById('vc_timebar'),bar=document.getElementById(m.bar);if(fill&&bar)fill.style.width=(target/fresh.end*bar.offsetWidth)+'px';\n" +
        "        }else{\n" +
        "            var channel=tvChanelList.chanel_list_ar[fresh.ch];\n" +
        "            if(Number(channel.ParentLock)!==0 && tvPlayer.lastParentUnlockChanel!==fresh.ch)return;\n" +
        "            if(!tvArcPlayer.isArcTime(tvChanelList.chanel_list_ar[fresh.ch].tvarc_url_templ_id,target))return;\n" +
        "            globalTimer.removeTask(tvArcPlayer.fbWardTOId);tvArcPlayer.clearParams();\n" +
        "            // Retains template URL building, server archive checks and parental gate.\n" +
        "            tvArcPlayer.playArcByParam(fresh.ch,target,fresh.end,fresh.end-target,m.kind==='tv'?1:0);\n" +
        "            if(m.kind==='arc')show(m,false);\n" +
        "        }\n" +
        "    }\n" +
        "    function controls(el,m){for(var p=el;p&&p!==document;p=p.parentNode){if(p.id===m.panel||/^(BUTTON|A|INPUT|TEXTAREA|SELECT)$/.test(p.tagName))return true;}return false;}\n" +
        "    function stop(e){e.preventDefault();e.stopImmediatePropagation();}\n" +
        "    document.addEventListener('touchstart',function(e){\n" +
        "        var m=model();if(!m)return;\n" +
        "        if(e.touches.length!==1){if(gesture){gesture.cancelled=true;stop(e);}return;}\n" +
        "        var p=e.touches[0],h=hit(m,p.clientX,p.clientY);\n" +
        "        if(!h&&controls(e.target,m))return;\n" +
        "        gesture={model:m,identity:identity(m),x:p.clientX,y:p.clientY,hit:h,range:h?range(m):null,moved:false};\n" +
        "        stop(e);\n" +
        "        if(h&&gesture.range){show(m,true);preview(gesture,p.clientX);}\n" +
        "    },{capture:true,passive:false});\n" +
        "    document.addEventListener('touchmove',function(e){\n" +
        "        if(!gesture)return;stop(e);\n" +
        "        if(e.touches.length!==1||blocked()){gesture.cancelled=true;clean();return;}\n" +
        "        var p=e.touches[0];if(Math.abs(p.clientX-gesture.x)+Math.abs(p.clientY-gesture.y)>12)gesture.moved=true;\n" +
        "        if(gesture.hit&&gesture.range&&!gesture.cancelled)preview(gesture,p.clientX);\n" +
        "    },{capture:true,passive:false});\n" +
        "    document.addEventListener('touchend',function(e){\n" +
        "        if(!gesture)return;stop(e);lastEnd=Date.now();var g=gesture;gesture=null;clean();\n" +
        "        var m=model();if(!m||m.kind!==g.model.kind||identity(m)!==g.identity||g.cancelled)return;\n" +
        "        if(g.hit){if(g.range)commit(g);else show(m,false);}\n" +
        "        else if(!g.moved)show(m,false);\n" +
        "    },{capture:true,passive:false});\n" +
        "    document.addEventListener('touchcancel',function(){gesture=null;clean();},true);\n" +
        "    document.addEventListener('click',function(e){\n" +
        "        var m=model();if(!m)return;\n" +
        "        var h=hit(m,e.clientX,e.clientY);if(!h&&controls(e.target,m))return;\n" +
        "        stop(e);if(Date.now()-lastEnd<600||e.sourceCapabilities&&e.sourceCapabilities.firesTouchEvents)return;\n" +
        "        if(h){var r=range(m);if(r){var g={model:m,identity:identity(m),range:r,hit:h};g.value=value(g,e.clientX);commit(g);}}\n" +
        "        else show(m,false);\n" +
        "    },true);\n" +
        "    window.__mymagicPlayback18={show:function(){var m=model();if(!m)return false;show(m,false);return true;},ok:function(){var m=model();if(!m||m.kind==='tv')return false;show(m,false);return true;}};\n" +
        "}());\n\n" +
        "(function(){\n" +
        "    'use strict';\n" +
        "    if(window.__mymagicLists18)return;\n" +
        "    window.__mymagicLists18=true;\n" +
        "    var current=null, queued=false, gesture=null, lastTouchEnd=0;\n" +
        "    function active(fn){return typeof fn==='function' && (typeof kdMod==='undefined'?(window.onkeydown===fn||window.onkeypress===fn):(kdMod?window.onkeydown:window.onkeypress)===fn);}\n" +
        "    function blocked(){return typeof parentLockBox!=='undefined'&&parentLockBox.plbActive || typeof individualSettingsBox!=='undefined'&&individualSettingsBox.plcbActive || typeof dialogBox!=='undefined'&&dialogBox.dbActive || document.querySelector('.dialogBoxBG');}\n" +
        "    function loading(){var el=document.getElementById('loadpanel');return el&&el.style.visibility==='visible';}\n" +
        "    function model(){\n" +
        "        if(typeof tvChanelList!=='undefined'&&typeof Hlp_chList_Driver==='function'&&typeof new_ch_list_menu_mode!=='undefined'&&cur_mode===new_ch_list_menu_mode&&active(Hlp_chList_Driver))\n" +
        "            return {kind:'tv',owner:tvChanelList,data:tvChanelList.chanel_list_ar,count:tvChanelList.countRow,selected:tvChanelList.currSelChArInd,row:'chListRow_0'};\n" +
        "        if(typeof tvGuide!=='undefined'&&typeof Hlp_tvGuide_Driver==='function'&&typeof new_chGuide_mode!=='undefined'&&cur_mode===new_chGuide_mode&&active(Hlp_tvGuide_Driver))\n" +
        "            return {kind:'guide',owner:tvGuide,data:tvGuide.EPGArray,count:tvGuide.cntTablRec,selected:tvGuide.currActInd,row:'guiderec0'};\n" +
        "        return null;\n" +
        "    }\n" +
        "    function remove(){if(!current)return;current.table.style.visibility=current.visibility;current.box.remove();current=null;}\n" +
        "    function nodeRow(el){while(el&&el!==document){if(el.hasAttribute&&el.hasAttribute('data-mm-index'))return el;el=el.parentNode;}return null;}\n" +
        "    function inside(el){return current&&current.box.contains(el);}\n" +
        "    function put(row,selector,value){var cell=row.querySelector(selector);if(cell)cell.textContent=value==null?'':String(value);return cell;}\n" +
        "    function time(ts){var d=new Date((Number(ts)+(Number(indSett.corrTimeZoneEPG||12)-12)*3600)*1000);return ('0'+d.getHours()).slice(-2)+':'+('0'+d.getMinutes()).slice(-2);}\n" +
        "    function fill(row,index,m){\n" +
        "        var data=m.data[index],selected=index===m.selected;\n" +
        "        if(m.kind==='tv'){\n" +
        "            row.className=selected?'chl_RowActiv':'chl_RowPasiv';\n" +
        "            put(row,'[id^=\"chNumCell_\"]',data.chanel_number+'.');\n" +
        "            var name=put(row,'[id^=\"chNameCell_\"]',data.chanel_name);\n" +
        "            if(name&&data.langParams)name.insertAdjacentHTML('beforeend',m.owner.addLangParams(data.langParams));\n" +
        "            var fav=row.querySelector('[id^=\"col_fav_lock_r\"]');if(fav)fav.className=m.owner.getFavClassName(index);\n" +
        "            put(row,'[id^=\"chEPGTimeCell_\"]','');put(row,'[id^=\"chEPGNameCell_\"]','');\n" +
        "        }else{\n" +
        "            row.className=selected?'GuideRowActiv':'GuideRowPasiv';\n" +
        "            var clock=put(row,'[id^=\"coltime_r\"]',''),start=time(data.time_start).split(':'),end=time(data.time_end).split(':');\n" +
        "            if(clock)clock.innerHTML='<span class=\"tg_etStart\"><span class=\"tg_etH\">'+start[0]+'</span><span class=\"tg_etM\">'+start[1]+'</span></span><span class=\"tg_etEnd\"><span class=\"tg_etH\">'+end[0]+'</span><span class=\"tg_etM\">'+end[1]+'</span></span>';\n" +
        "            put(row,'[id^=\"coltitle_r\"]',data.chEPGName);\n" +
        "            var info=put(row,'[id^=\"colinf_r\"]',data.programm_description?'i':'');\n" +
        "            if(info)info.className=m.owner.isArcProgramm(Number(data.time_start))?'inf_arc_div':'inf_div';\n" +
        "            var now=typeof get_CurentTimestamp==='function'?get_CurentTimestamp():Date.now()/1000;\n" +
        "            var state=Number(data.time_start)<=now&&Number(data.time_end)>now?'tg_curtrow':Number(data.time_end)<now?'tg_prevtrow':'tg_nexttrow';\n" +
        "            var title=row.querySelector('[id^=\"coltitle_r\"]');\n" +
        "            if(clock)clock.className='guide_small_td '+state;if(title)title.className='guide_td '+state;\n" +
        "            if(info)info.parentNode.className='tg_inf_td '+state;\n" +
        "        }\n" +
        "        var nodes=[row].concat(Array.prototype.slice.call(row.querySelectorAll('*')));\n" +
        "        nodes.forEach(function(el){el.removeAttribute('id');el.removeAttribute('onmouseenter');el.removeAttribute('onclick');});\n" +
        "        row.setAttribute('data-mm-index',String(index));\n" +
        "        row.style.height=current.rowHeight+'px';\n" +
        "    }\n" +
        "    function render(){\n" +
        "        if(!current)return;\n" +
        "        var c=current,m=c.model,start=Math.max(0,Math.floor(c.box.scrollTop/c.rowHeight)-2),end=Math.min(m.data.length,start+m.count+6);\n" +
        "        c.canvas.style.height=(m.data.length*c.rowHeight)+'px';\n" +
        "        var table=c.table.cloneNode(false);table.removeAttribute('id');table.removeAttribute('style');\n" +
        "        table.style.cssText='position:absolute;left:0;top:'+(start*c.rowHeight)+'px;width:100%;height:auto;table-layout:fixed;border-spacing:0;';\n" +
        "        var body=document.createElement('tbody');table.appendChild(body);\n" +
        "        for(var i=start;i<end;i++){var row=c.template.cloneNode(true);fill(row,i,m);body.appendChild(row);}\n" +
        "        while(c.canvas.firstChild)c.canvas.removeChild(c.canvas.firstChild);c.canvas.appendChild(table);\n" +
        "    }\n" +
        "    function sync(){\n" +
        "        queued=false;\n" +
        "        var m=model();\n" +
        "        // Preserve the scroll position while a modal covers the list. It remains blocked.\n" +
        "        if(blocked())return;\n" +
        "        if(!m||!m.data||!m.data.length){remove();return;}\n" +
        "        var first=document.getElementById(m.row),table=first;\n" +
        "        while(table&&table.tagName!=='TABLE')table=table.parentNode;\n" +
        "        if(!table||!first||!table.offsetWidth||!first.offsetHeight){remove();return;}\n" +
        "        if(!current||current.table!==table||current.model.kind!==m.kind){\n" +
        "            remove();\n" +
        "            var box=document.createElement('div');box.className='mymagic-touch-list';\n" +
        "            box.style.cssText='position:absolute;overflow-x:hidden;overflow-y:auto;touch-action:pan-y;-webkit-overflow-scrolling:touch;overscroll-behavior:contain;z-index:3;';\n" +
        "            var canvas=document.createElement('div');canvas.style.cssText='position:relative;width:100%;';box.appendChild(canvas);\n" +
        "            current={table:table,template:first.cloneNode(true),visibility:table.style.visibility,box:box,canvas:canvas,rowHeight:first.offsetHeight,model:m,selected:m.selected,data:m.data};\n" +
        "            table.style.visibility='hidden';table.parentNode.appendChild(box);\n" +
        "            box.addEventListener('scroll',function(){render();},{passive:true});\n" +
        "            position();\n" +
        "            render(); // Establish scrollHeight before assigning scrollTop (WebView clamps otherwise).\n" +
        "            box.scrollTop=Math.floor(Math.max(0,m.selected)/m.count)*m.count*current.rowHeight;\n" +
        "            render();\n" +
        "        }else{\n" +
        "            var old=current.selected,dataChanged=current.data!==m.data;\n" +
        "            current.model=m;current.data=m.data;current.selected=m.selected;position();\n" +
        "            current.canvas.style.height=(m.data.length*current.rowHeight)+'px';\n" +
        "            if(dataChanged)current.box.scrollTop=Math.floor(Math.max(0,m.selected)/m.count)*m.count*current.rowHeight;\n" +
        "            else if(old!==m.selected){var y=m.selected*current.rowHeight;if(y<current.box.scrollTop||y+current.rowHeight>current.box.scrollTop+current.box.clientHeight)current.box.scrollTop=y;}\n" +
        "            render();\n" +
        "        }\n" +
        "    }\n" +
        "    function position(){\n" +
        "        var c=current;c.box.style.left=c.table.offsetLeft+'px';c.box.style.top=c.table.offsetTop+'px';\n" +
        "        c.box.style.width=c.table.offsetWidth+'px';c.box.style.height=(c.rowHeight*c.model.count)+'px';\n" +
        "    }\n" +
        "    function schedule(){if(!queued){queued=true;setTimeout(sync,0);}}\n" +
        "    function select(index){\n" +
        "        var c=current,m=model();\n" +
        "        if(!c||!m||blocked()||loading()||m.owner!==c.model.owner||m.data!==c.data||index<0||index>=m.data.length)return;\n" +
        "        if(m.kind==='tv'){\n" +
        "            if(m.owner.lockListEl)return;\n" +
        "            m.owner.currSelChArInd=index;m.owner.chListRender();m.owner.chList_pressOK();\n" +
        "        }else{\n" +
        "            m.owner.currActInd=index;\n" +
        "            for(var i=0;i<m.count;i++){var el=document.getElementById('guiderec'+i);if(el)el.className='GuideRowPasiv';}\n" +
        "            m.owner.RenderLoadEPG();\n" +
        "            // Normal portal action keeps archive availability and playback policy intact.\n" +
        "            m.owner.tvGuide_Driver({keyCode:keyOK,charCode:0,which:keyOK,preventDefault:function(){},stopPropagation:function(){}});\n" +
        "        }\n" +
        "        schedule();\n" +
        "    }\n" +
        "    document.addEventListener('touchstart',function(e){\n" +
        "        if(!inside(e.target)||blocked())return;\n" +
        "        e.stopImmediatePropagation();\n" +
        "        var row=nodeRow(e.target),p=e.touches[0];\n" +
        "        gesture=e.touches.length===1&&row?{x:p.clientX,y:p.clientY,index:Number(row.getAttribute('data-mm-index')),scroll:current.box.scrollTop,box:current.box,moved:false}:null;\n" +
        "    },{capture:true,passive:false});\n" +
        "    document.addEventListener('touchmove',function(e){\n" +
        "        if(!gesture)return;e.stopImmediatePropagation();\n" +
        "        if(blocked()){e.preventDefault();gesture=null;return;}\n" +
        "        if(e.touches.length!==1){gesture.moved=true;return;}\n" +
        "        var p=e.touches[0];if(Math.abs(p.clientX-gesture.x)+Math.abs(p.clientY-gesture.y)>10)gesture.moved=true;\n" +
        "        // Leave default enabled: only this overflow container scrolls, under the finger.\n" +
        "    },{capture:true,passive:false});\n" +
        "    document.addEventListener('touchend',function(e){\n" +
        "        if(!gesture)return;var g=gesture;gesture=null;lastTouchEnd=Date.now();e.stopImmediatePropagation();\n" +
        "        if(!g.moved&&current&&g.box===current.box&&Math.abs(g.scroll-current.box.scrollTop)<2){e.preventDefault();select(g.index);}\n" +
        "    },{capture:true,passive:false});\n" +
        "    document.addEventListener('touchcancel',function(){gesture=null;},true);\n" +
        "    document.addEventListener('click',function(e){\n" +
        "        if(!inside(e.target))return;e.preventDefault();e.stopImmediatePropagation();\n" +
        "        // Touch is already handled on touchend; only a real mouse click reaches here.\n" +
        "        if(Date.now()-lastTouchEnd<600 || e.sourceCapabilities&&e.sourceCapabilities.firesTouchEvents)return;\n" +
        "        var row=nodeRow(e.target);if(row)select(Number(row.getAttribute('data-mm-index')));\n" +
        "    },true);\n" +
        "    var observer=new MutationObserver(function(records){\n" +
        "        for(var i=0;i<records.length;i++)if(!inside(records[i].target)){schedule();break;}\n" +
        "    });\n" +
        "    observer.observe(document.documentElement,{childList:true,subtree:true,attributes:true,attributeFilter:['class']});\n" +
        "    window.addEventListener('resize',schedule);schedule();\n" +
        "}());\n\n" +
        "(function () {\n" +
        "    'use strict';\n" +
        "    if (window.__mymagicTouch18) return;\n" +
        "    window.__mymagicTouch18 = true;\n" +
        "    var gesture = null, dispatching = false;\n" +
        "    // A TV portal has fixed geometry. Only explicit list containers may scroll.\n" +
        "    var style=document.createElement('style');style.textContent='html,body{overflow:hidden!important;overscroll-behavior:none;} .mymagic-touch-list{scrollbar-width:none} .mymagic-touch-list::-webkit-scrollbar{display:none}';\n" +
        "    document.head.appendChild(style);\n" +
        "    function menuBackground(el){\n" +
        "        var item=false;\n" +
        "        for(var p=el;p&&p!==document;p=p.parentNode){\n" +
        "            if(/^menuimgid_/.test(p.id||'') || /(?:^|\\s)newMenuItem(?:_|Name)/.test(p.className||'') || typeof p.onmouseenter==='function'&&p.id!=='newMenu')item=true;\n" +
        "            if(p.id==='newMenu')return !item;\n" +
        "        }\n" +
        "        return false;\n" +
        "    }\n" +
        "    function driverActive(fn) {\n" +
        "        if(typeof fn !== 'function') return false;\n" +
        "        if(typeof kdMod !== 'undefined') return (kdMod?window.onkeydown:window.onkeypress) === fn;\n" +
        "        return window.onkeydown === fn || window.onkeypress === fn;\n" +
        "    }\n" +
        "    function pinActive() { return typeof parentLockBox !== 'undefined' && parentLockBox.plbActive; }\n" +
        "    function modal() {\n" +
        "        // Class-based dialogs are appended only while shown; a newer one may\n" +
        "        // cover the legacy settings window (for example a save-error message).\n" +
        "        var boxes=document.querySelectorAll('.dialogBoxBG');\n" +
        "        if(boxes.length) return {kind:'generic',root:boxes[boxes.length-1]};\n" +
        "        if(pinActive())return {kind:'pin',root:parentLockBox.plbHtmlEl};\n" +
        "        if(typeof dialogBox !== 'undefined' && dialogBox.dbActive)\n" +
        "            return {kind:'dialog',root:dialogBox.dbHtmlEl};\n" +
        "        if(typeof individualSettingsBox !== 'undefined' && individualSettingsBox.plcbActive)\n" +
        "            return {kind:'settings',root:individualSettingsBox.plcbHtmlEl};\n" +
        "        return null;\n" +
        "    }\n" +
        "    function inside(m,el) {return m && m.root && el && m.root.contains(el);}\n" +
        "    function settingsFocus(n) {\n" +
        "        var b=individualSettingsBox;\n" +
        "        b.setPassEl(b.actEl);b.actEl=n;b.setActEl(n);\n" +
        "    }\n" +
        "    function tapSettings(el) {\n" +
        "        var b=individualSettingsBox,p=el,item=null,index=-1,direction=1;\n" +
        "        for(;p && p!==b.plcbHtmlEl;p=p.parentNode){\n" +
        "            if(p.id==='btnSave' || p.id==='btnCancel'){\n" +
        "                settingsFocus(b.indSettList.length+(p.id==='btnCancel'?1:0));\n" +
        "                b.onPressKeyOK();return true;\n" +
        "            }\n" +
        "            if((' '+p.className+' ').indexOf(' indSettKeyLeft ')>=0)direction=-1;\n" +
        "            if((' '+p.className+' ').indexOf(' indSetItem ')>=0){item=p;break;}\n" +
        "        }\n" +
        "        if(item){\n" +
        "            var value=item.querySelector('[id^=\"indSettVal_\"]');\n" +
        "            if(value)index=Number(value.id.substring(11));\n" +
        "        }\n" +
        "        if(index>=0 && index<b.indSettList.length){\n" +
        "            settingsFocus(index);\n" +
        "            if(b.indSettList[index].settype!=2)b.selOptionActEl(direction);\n" +
        "        }\n" +
        "        return true;\n" +
        "    }\n" +
        "    function tapModal(m,el,x,y) {\n" +
        "        if(!inside(m,el))return true;\n" +
        "        if(editable(el))return false;\n" +
        "        if(m.kind==='settings')return tapSettings(el);\n" +
        "        if(m.kind==='pin')return true; // PIN entry remains on the normal protected path.\n" +
        "        if(m.kind==='dialog'){\n" +
        "            for(var p=el;p && p!==m.root;p=p.parentNode){\n" +
        "                if(p.id==='dbBtn1' || p.id==='dbBtn2'){\n" +
        "                    dialogBox.actBtn=p.id==='dbBtn1'?0:1;dialogBox.selBtn();break;\n" +
        "                }\n" +
        "            }\n" +
        "            return true;\n" +
        "        }\n" +
        "        click(el,x,y);return true;\n" +
        "    }\n" +
        "    function rowNumber(el, pattern) {\n" +
        "        for (; el && el !== document; el = el.parentNode) {\n" +
        "            var m=pattern.exec(el.id || ''); if(m) return Number(m[1]);\n" +
        "        }\n" +
        "        return -1;\n" +
        "    }\n" +
        "    function featureActive() {\n" +
        "        return typeof featureList !== 'undefined' && featureList.featureListActive &&\n" +
        "            typeof Hlp_Feature_Driver === 'function' && driverActive(Hlp_Feature_Driver) && !pinActive();\n" +
        "    }\n" +
        "    function filesActive() {\n" +
        "        return typeof videoFileList !== 'undefined' && videoFileList.videoFileListActive &&\n" +
        "            typeof Hlp_videoFileList_Driver === 'function' && driverActive(Hlp_videoFileList_Driver) && !pinActive();\n" +
        "    }\n" +
        "    function movieActive() {\n" +
        "        return typeof videoLibrary !== 'undefined' && typeof Hlp_videolibary_driver === 'function' &&\n" +
        "            typeof video_library_mode !== 'undefined' && cur_mode === video_library_mode &&\n" +
        "            driverActive(Hlp_videolibary_driver) && !pinActive();\n" +
        "    }\n" +
        "    function movieKey(code) {\n" +
        "        videoLibrary.videolibary_driver({keyCode:code,charCode:0,which:code,preventDefault:function(){},stopPropagation:function(){}});\n" +
        "    }\n" +
        "    function tapLists(el) {\n" +
        "        var row;\n" +
        "        if(filesActive()) {\n" +
        "            row=rowNumber(el,/^vflRec(\\d+)$/);\n" +
        "            if(row>=0) {\n" +
        "                var files=videoFileList,index=files.currActPg()*files.coutRow+row;\n" +
        "                if(index<videoLibrary.vlmovie_list_ar[videoLibrary.vl_act_rec].video_file_ar.length){\n" +
        "                    files.goCursorInTable(index-files.currSelURL);files.onPressKeyOk();\n" +
        "                }\n" +
        "            }\n" +
        "            return true;\n" +
        "        }\n" +
        "        if(featureActive()) {\n" +
        "            row=rowNumber(el,/^vflRec(\\d+)$/);\n" +
        "            if(row>=0) {\n" +
        "                var f=featureList,n=f.currActPg()*f.coutRow+row;\n" +
        "                if(n<f.featureList.length){f.goCursorInTable(n-f.currSelFeature);f.onPressKeyOk();}\n" +
        "            }\n" +
        "            return true; // Do not operate a background list while categories are open.\n" +
        "        }\n" +
        "        row=rowNumber(el,/^VLlistrec(\\d+)$/);\n" +
        "        if(row>=0 && movieActive()) {\n" +
        "            var v=videoLibrary,i=Math.floor(v.vl_act_rec/v.countRow)*v.countRow+row;\n" +
        "            if(v.lock_key || v.fullInfoMod || i>=v.vlmovie_list_ar.length) return true;\n" +
        "            var step=i-v.vl_act_rec;\n" +
        "            if(step>0)v.goDownCursorInTable(step);else if(step<0)v.goUpCursorInTable(-step);\n" +
        "            if(step!==0)v.currSelURL=0;\n" +
        "            movieKey(keyOK); // Preserve the portal's parental-lock check before playback.\n" +
        "            return true;\n" +
        "        }\n" +
        "        return false;\n" +
        "    }\n" +
        "    function tvActive() {\n" +
        "        return typeof tvChanelList !== 'undefined' && typeof Hlp_chList_Driver === 'function' &&\n" +
        "            typeof new_ch_list_menu_mode !== 'undefined' && cur_mode === new_ch_list_menu_mode &&\n" +
        "            driverActive(Hlp_chList_Driver) &&\n" +
        "            !(typeof parentLockBox !== 'undefined' && parentLockBox.plbActive);\n" +
        "    }\n" +
        "    function tvRow(el) {\n" +
        "        for (; el && el !== document; el = el.parentNode) {\n" +
        "            var m = /^chListRow_(\\d+)$/.exec(el.id || '');\n" +
        "            if (m) return Number(m[1]);\n" +
        "        }\n" +
        "        return -1;\n" +
        "    }\n" +
        "    function tapTV(el) {\n" +
        "        var row=tvRow(el);\n" +
        "        if (row<0 || !tvActive()) return false;\n" +
        "        var t=tvChanelList, n=Math.floor(t.currSelChArInd/t.countRow)*t.countRow+row;\n" +
        "        if (t.lockListEl || n>=t.chanel_list_ar.length) return true;\n" +
        "        t.currSelChArInd=n;\n" +
        "        t.chListRender();\n" +
        "        // This is the portal's normal OK path, including playback/PIN gates.\n" +
        "        t.chList_pressOK();\n" +
        "        return true;\n" +
        "    }\n" +
        "    function editable(el) {\n" +
        "        for (; el && el !== document; el = el.parentNode)\n" +
        "            if (/^(INPUT|TEXTAREA|SELECT|OPTION)$/.test(el.tagName) || el.isContentEditable) return true;\n" +
        "        return false;\n" +
        "    }\n" +
        "    function mouse(type, el, x, y, bubble) {\n" +
        "        var e = document.createEvent('MouseEvents');\n" +
        "        e.initMouseEvent(type, bubble, true, window, 1, x, y, x, y, false, false, false, false, 0, null);\n" +
        "        el.dispatchEvent(e);\n" +
        "    }\n" +
        "    function fresh(el) { return el && el.id ? (document.getElementById(el.id) || el) : el; }\n" +
        "    function enter(el, x, y) {\n" +
        "        var path = [], p = el;\n" +
        "        while (p && p !== document) { path.push(p); p = p.parentNode; }\n" +
        "        // Portal menu and Table use mouseenter to select/focus before onclick.\n" +
        "        for (var i = path.length - 1; i >= 0; i--) {\n" +
        "            p = fresh(path[i]);\n" +
        "            if (typeof p.onmouseenter === 'function') mouse('mouseenter', p, x, y, false);\n" +
        "        }\n" +
        "        return fresh(el);\n" +
        "    }\n" +
        "    function tap(el, x, y) {\n" +
        "        var m=modal();if(m)return tapModal(m,el,x,y);\n" +
        "        if (!el || editable(el)) return false;\n" +
        "        if (pinActive()) return true;\n" +
        "        if (menuBackground(el)) return true;\n" +
        "        if (tapLists(el)) return true;\n" +
        "        if (tapTV(el)) return true;\n" +
        "        return click(el,x,y);\n" +
        "    }\n" +
        "    function click(el,x,y) {\n" +
        "        var clickTarget = el;\n" +
        "        while (clickTarget && clickTarget !== document &&\n" +
        "               typeof clickTarget.onclick !== 'function' && !/^(A|BUTTON)$/.test(clickTarget.tagName))\n" +
        "            clickTarget = clickTarget.parentNode;\n" +
        "        if (!clickTarget || clickTarget === document) return false;\n" +
        "        // Capture the click handler: hover may rebuild the menu and detach its node.\n" +
        "        var handler = clickTarget.onclick;\n" +
        "        enter(el, x, y);\n" +
        "        clickTarget = fresh(clickTarget);\n" +
        "        if (document.documentElement.contains(clickTarget)) {\n" +
        "            dispatching=true;try{mouse('click', clickTarget, x, y, true);}finally{dispatching=false;}\n" +
        "        }\n" +
        "        else if (typeof handler === 'function') handler.call(clickTarget);\n" +
        "        return true;\n" +
        "    }\n" +
        "    function wheelTarget(el) {\n" +
        "        for (; el && el !== document; el = el.parentNode)\n" +
        "            if (typeof el.onwheel === 'function' || typeof el.onmousewheel === 'function' ||\n" +
        "                /(?:\\.table|\\.actRowRound)$/.test(el.id || '') || el.id === 'newMenu') return el;\n" +
        "        return null;\n" +
        "    }\n" +
        "    function scroll(g, x, y, delta) {\n" +
        "        var m=modal();\n" +
        "        if(m || g.modal){\n" +
        "            if(m && g.modal && m.root===g.modal.root && m.kind==='settings' && inside(m,g.target))\n" +
        "                individualSettingsBox.MoveStepActEl(delta>0?1:-1);\n" +
        "            return true;\n" +
        "        }\n" +
        "        if(g.files){if(filesActive())videoFileList.goCursorInTable(delta>0?1:-1);return true;}\n" +
        "        if(g.feature){if(featureActive())featureList.goCursorInTable(delta>0?1:-1);return true;}\n" +
        "        if(g.movie){if(movieActive())movieKey(delta>0?keyDown:keyUp);return true;}\n" +
        "        if (g.tv) {\n" +
        "            if (tvActive()) {\n" +
        "                if (delta>0) tvChanelList.goDownCursorInTable(1);\n" +
        "                else tvChanelList.goUpCursorInTable(1);\n" +
        "            }\n" +
        "            return true;\n" +
        "        }\n" +
        "        var el = fresh(g.scrollTarget);\n" +
        "        if (!el || !document.documentElement.contains(el)) {\n" +
        "            el = wheelTarget(document.elementFromPoint(g.x, g.y));\n" +
        "        }\n" +
        "        if (!el) return false;\n" +
        "        g.scrollTarget = el;\n" +
        "        // The real portal's Table.onWheel consumes deltaY and moves its own list.\n" +
        "        if (typeof el.onwheel === 'function') el.onwheel({deltaY:delta, preventDefault:function(){}});\n" +
        "        else if (typeof el.onmousewheel === 'function') el.onmousewheel({wheelDelta:-delta, preventDefault:function(){}});\n" +
        "        else {\n" +
        "            var e = document.createEvent('Event'); e.initEvent('wheel', true, true);\n" +
        "            Object.defineProperty(e, 'deltaY', {value:delta}); el.dispatchEvent(e);\n" +
        "        }\n" +
        "        return true;\n" +
        "    }\n" +
        "    document.addEventListener('touchstart', function(e) {\n" +
        "        var m=modal();\n" +
        "        if(e.touches.length !== 1){gesture=null;if(m){e.preventDefault();e.stopImmediatePropagation();}return;}\n" +
        "        if(editable(e.target) && (!m || inside(m,e.target))){\n" +
        "            if(m && m.kind==='settings'){\n" +
        "                var index=rowNumber(e.target,/^indSettVal_(\\d+)$/);\n" +
        "                if(index>=0)settingsFocus(index);\n" +
        "            }\n" +
        "            gesture=null;return;\n" +
        "        }\n" +
        "        var p = e.touches[0];\n" +
        "        gesture = {target:e.target, x:p.clientX, y:p.clientY, lastY:p.clientY,\n" +
        "                   modal:m,\n" +
        "                   moved:false, cancelled:false, tv:tvActive() && tvRow(e.target)>=0,\n" +
        "                   feature:featureActive() && rowNumber(e.target,/^vflRec(\\d+)$/)>=0,\n" +
        "                   files:filesActive() && rowNumber(e.target,/^vflRec(\\d+)$/)>=0,\n" +
        "                   movie:movieActive() && rowNumber(e.target,/^VLlistrec(\\d+)$/)>=0,\n" +
        "                   scrollTarget:wheelTarget(e.target)};\n" +
        "        if(m){e.preventDefault();e.stopImmediatePropagation();}\n" +
        "    }, {capture:true,passive:false});\n" +
        "    document.addEventListener('touchmove', function(e) {\n" +
        "        if (!gesture) return;\n" +
        "        if (e.touches.length !== 1) { gesture.cancelled = true; e.preventDefault(); return; }\n" +
        "        var g=gesture, p=e.touches[0], dx=p.clientX-g.x, dy=p.clientY-g.y;\n" +
        "        if(g.modal || modal()){e.preventDefault();e.stopImmediatePropagation();}\n" +
        "        if (Math.abs(dx)+Math.abs(dy)>12) g.moved=true;\n" +
        "        if (g.moved) {\n" +
        "            // Never pan/zoom the fixed TV page or accidentally click after a swipe.\n" +
        "            e.preventDefault();\n" +
        "            var delta=g.lastY-p.clientY;\n" +
        "            if (!g.cancelled && Math.abs(delta)>=28 && Math.abs(dy)>=Math.abs(dx)) {\n" +
        "                if (!g.focused && g.scrollTarget) { enter(g.scrollTarget,g.x,g.y); g.focused=true; }\n" +
        "                scroll(g,p.clientX,p.clientY,delta);\n" +
        "                g.lastY=p.clientY;\n" +
        "            }\n" +
        "        }\n" +
        "    }, {capture:true,passive:false});\n" +
        "    document.addEventListener('touchend', function(e) {\n" +
        "        var g=gesture; gesture=null;\n" +
        "        if (!g) return;\n" +
        "        var m=modal();\n" +
        "        if(g.modal || m){\n" +
        "            e.preventDefault();e.stopImmediatePropagation();\n" +
        "            if(!g.moved && !g.cancelled && m && g.modal && m.root===g.modal.root)\n" +
        "                tapModal(m,g.target,g.x,g.y);\n" +
        "            return;\n" +
        "        }\n" +
        "        if (g.moved || g.cancelled) { e.preventDefault(); return; }\n" +
        "        if (tap(g.target,g.x,g.y)) e.preventDefault();\n" +
        "    }, {capture:true,passive:false});\n" +
        "    document.addEventListener('touchcancel',function(){gesture=null;},true);\n" +
        "    // Also guard compatibility mouse clicks and a mouse attached to a phone.\n" +
        "    document.addEventListener('click',function(e){\n" +
        "        if(dispatching)return;\n" +
        "        var m=modal();if(!m){if(menuBackground(e.target)){e.preventDefault();e.stopImmediatePropagation();}return;}\n" +
        "        if(!inside(m,e.target) || m.kind==='settings' && !editable(e.target)){\n" +
        "            e.preventDefault();e.stopImmediatePropagation();\n" +
        "            if(inside(m,e.target))tapSettings(e.target);\n" +
        "        }\n" +
        "    },true);\n" +
        "}());\n";
    /**
     * Private so that instances come only from install, which also records each one in owners.
     */
    private MyMagicTouch( Activity activity ) { this.owner = new WeakReference<Activity>( activity ); }

    /**
     * Decides whether touch support applies. It needs a non-null context, a UI mode type other
     * than television, and the touchscreen system feature. Every public entry point checks this
     * first, so when it is false nothing is installed, injected or drawn.
     */
    public static boolean enabled( Context context )
    {
        // Masking with UI_MODE_TYPE_MASK strips the night-mode bits before comparing, so a
        // television device in night mode is still recognised. Example: a handset reporting
        // UI_MODE_TYPE_NORMAL with a touchscreen gives true. A box reporting
        // UI_MODE_TYPE_TELEVISION gives false even if it also declares a touchscreen.
        return context != null
            && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
               != Configuration.UI_MODE_TYPE_TELEVISION
            && context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_TOUCHSCREEN );
    }

    // Install once per activity.
    public static void install( Activity activity )
    {
        // Returns early when touch is off or when this activity already has a controller, so
        // repeated calls never stack a second listener on the same window.
        if( !enabled( activity ) || owners.containsKey( activity ) )
            return;

        // The controller goes into owners before the listener is attached, so prepare can look it
        // up as soon as install returns.
        MyMagicTouch controller = new MyMagicTouch( activity );
        owners.put( activity, controller );
        // Listening on the decor view's tree catches layouts anywhere in the window, including a
        // WebView that is added or swapped in later.
        activity.getWindow().getDecorView().getViewTreeObserver()
            .addOnGlobalLayoutListener( controller );
        // Runs one pass right away instead of waiting for the next layout, so a WebView that is
        // already laid out is handled immediately.
        controller.onGlobalLayout();
    }

    /**
     * Entry point for incoming touch input. It returns false when touch support is off, letting
     * the caller handle the event as before. Otherwise it installs if needed, forces a layout pass
     * so that a WebView shown since the last pass is picked up, and returns true. The result does
     * not depend on whether a controller or WebView was actually found.
     */
    public static boolean prepare( Activity activity, MotionEvent event )
    {
        if( !enabled( activity ) )
            return false;

        install( activity );
        // Normally present right after install, since enabled was already true; the null check
        // covers a missing entry.
        MyMagicTouch controller = owners.get( activity );
        if( controller != null )
            controller.onGlobalLayout();
        return true;
    }

    /**
     * Injects the touch script into the page loaded in view. Each of its four blocks returns at
     * once when its window flag is already set, so reinjecting into one document changes nothing,
     * while a new document starts without the flags and gets a fresh copy. The last block turns a
     * still tap into the portal's own action: dialog buttons, settings rows, list rows through OK,
     * and otherwise mouseenter on the ancestors followed by a click. A vertical swipe past 12 px
     * becomes list steps, one step per 28 px of travel; a finger moving up steps down.
     */
    public static void page( WebView view )
    {
        // Only StbWebView instances qualify, and the touch check uses the view's own context.
        if( !( view instanceof StbWebView ) || !enabled( view.getContext() ) )
            return;
        String url = view.getUrl();
        // A null URL means nothing has loaded yet, so there is no page to inject into.
        if( url == null )
            return;
        // Only the portal host gets the touch script.
        Uri uri = Uri.parse( url );
        // Only an exact host match, ignoring case, passes; a URL without a host gives null, which
        // never matches. On the channel list and TV guide screens, the script's list block hides
        // the portal table and lays a scrolling div of the same size over it, building only the
        // nearby rows. Example: with scrollTop 500, rows 50 px high and 10 rows per page, it
        // renders rows 8 to 23. A tap that neither moves 10 px nor scrolls the list selects the
        // row through the portal's own OK path.
        if( !"portal.example".equalsIgnoreCase( uri.getHost() ) )
            return;
        // Runs before the script is evaluated. The script's first block then sets the viewport
        // meta tag to the size of the body_el element and scrolls back to the origin. It measures
        // at once, on resize and load, and again after 250 and 1200 ms. Sizes under 320 by 200 or
        // over 4096 by 2160 are ignored. The fourth block also hides html and body overflow, so
        // only the overlay lists scroll.
        MyMagicTouchViewport.page( (StbWebView) view );
        // The playback block works only on live TV, archive and video screens whose driver is the
        // current key handler, and only while no lock, settings, dialog or message box is showing.
        // A touch within 10 px above or below the visible time bar shows a preview label while
        // dragging and seeks on release. Example: bar from x=100 to 500, finger at 300, a 3600 s
        // video: fraction 0.5 gives 1800, which is inside 0..3599 and labelled 0:30:00. Archive
        // seeks stay within the programme bounds and within the template's arc_long hours back and
        // arc_min_shift minutes before now.
        view.evaluateJavascript( PAGE_TOUCH_SOURCE, null );
    }

    public static void observe( StbWebView web, MotionEvent event ) { }

    /**
     * Converts density-independent units to pixels, rounded to the nearest whole pixel. Example:
     * at density 2.75, 12 becomes 33 and 44 becomes 121.
     */
    private int dp( float value )
    {
        return Math.round( value
            * owner.get().getResources().getDisplayMetrics().density );
    }

    /**
     * Builds one overlay button. The action value decides what a click does. 0 calls
     * MyMagicRemote.showTouch and 1 sends BTN_EXIT. Any other value first tries the page's
     * playback OK and sends BTN_OK only when the page did not handle it.
     */
    private TextView button( String text, final int action )
    {
        // Called only from onGlobalLayout, which holds the activity in a local after checking it,
        // so owner still resolves here and inside dp.
        Activity activity = owner.get();
        TextView view = new TextView( activity );
        view.setText( text );
        view.setTextSize( TypedValue.COMPLEX_UNIT_SP, 15 );
        view.setTextColor( Color.WHITE );
        view.setGravity( Gravity.CENTER );
        // The label doubles as the content description, so accessibility services read the same
        // text.
        view.setContentDescription( text );
        view.setPadding( dp( 12 ), dp( 6 ), dp( 12 ), dp( 6 ) );
        view.setClickable( true );
        view.setFocusable( true );

        // Rounded dark panel with a 1 dp outline; corner radius and stroke width go through dp
        // like the other sizes.
        GradientDrawable background = new GradientDrawable();
        background.setColor( 0xee18384e );
        background.setCornerRadius( dp( 12 ) );
        background.setStroke( dp( 1 ), 0xff7de2be );
        view.setBackground( background );

        // A fixed 44 dp height inside the 48 dp row; the 4 dp left margin spaces neighbouring
        // buttons apart.
        LinearLayout.LayoutParams at = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, dp( 44 ) );
        at.setMargins( dp( 4 ), 0, 0, 0 );
        view.setLayoutParams( at );
        // The listener reads the WebView through the weak field on every click, so buttons built
        // for one WebView keep working after onGlobalLayout switches to another.
        view.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View ignored )
            {
                // Null once no WebView has been found or the last one was collected; the click
                // then does nothing.
                StbWebView activeWeb = web.get();
                if( activeWeb == null )
                    return;
                if( action == 0 )
                {
                    MyMagicRemote.showTouch( activeWeb );
                }
                else if( action == 1 )
                {
                    MyMagicRemote.command( activeWeb, "BTN_EXIT" );
                }
                else
                {
                    // Try the page's playback OK handling first; send the
                    // remote BTN_OK only if it was not handled.
                    activeWeb.evaluateJavascript(
                        "!!(window.__mymagicPlayback18"
                        + " && window.__mymagicPlayback18.ok())",
                        new ValueCallback<String>()
                        {
                            // evaluateJavascript delivers the script result as a JSON-encoded
                            // string. The double negation makes it exactly true or false, and it
                            // is false when the playback block is not present on the page. ok()
                            // returns false when no playback screen is active or on live TV, and
                            // otherwise shows the info panel and returns true. In every false case
                            // the remote OK key is sent instead.
                            @Override
                            public void onReceiveValue( String handled )
                            {
                                // The WebView is read again because the result arrives
                                // asynchronously, and the field may have changed or been cleared
                                // in the meantime.
                                StbWebView handledWeb = web.get();
                                if( handledWeb != null && !"true".equals( handled ) )
                                    MyMagicRemote.command( handledWeb, "BTN_OK" );
                            }
                        } );
                }
            }
        } );
        return view;
    }

    /**
     * Depth-first search in child index order that returns the first StbWebView it meets, or null
     * when the tree has none. The node itself is tested before its children, so a matching view
     * that is also a ViewGroup is returned without searching inside it.
     */
    private StbWebView find( View root )
    {
        if( root instanceof StbWebView )
            return (StbWebView) root;
        if( !( root instanceof ViewGroup ) )
            return null;
        ViewGroup group = (ViewGroup) root;
        for( int i = 0; i < group.getChildCount(); i++ )
        {
            StbWebView found = find( group.getChildAt( i ) );
            if( found != null )
                return found;
        }
        return null;
    }

    @Override
    public void onGlobalLayout()
    {
        // Every step below is guarded, because this runs after each layout pass of the window.
        Activity activity = owner.get();
        // A finishing activity gets no further changes to its views.
        if( activity == null || activity.isFinishing() )
            return;

        // Searching from the decor view finds the WebView wherever it sits in the window's
        // hierarchy.
        StbWebView active = find( activity.getWindow().getDecorView() );
        if( active == null )
            return;
        // Compares instances, not content, so ordinary relayouts of the same WebView do not call
        // page() again.
        if( web.get() != active )
        {
            web = new WeakReference<StbWebView>( active );
            // page() applies its own touch and host checks, so a WebView showing another site is
            // recorded here without receiving the script.
            page( active );
        }
        // Runs on every pass, including when the WebView is unchanged.
        MyMagicTouchViewport.fit( active );

        // Hide the older on-screen controls.
        int[] drop = { R.id.screen_buttons, R.id.touch_control };
        for( int i = 0; i < drop.length; i++ )
        {
            View old = activity.findViewById( drop[i] );
            // Only views that are not already GONE are changed, so repeated passes leave hidden
            // views untouched.
            if( old != null && old.getVisibility() != View.GONE )
                old.setVisibility( View.GONE );
        }

        // The older controls are hidden before this check, so they stay hidden on every pass even
        // after the row exists. The row itself is built only while none is referenced.
        if( bar.get() != null )
            return;
        // android.R.id.content is the activity's content container. If it is missing or is not a
        // FrameLayout, no row is added and a later layout pass tries again.
        View content = activity.findViewById( android.R.id.content );
        if( !( content instanceof FrameLayout ) )
            return;

        LinearLayout row = new LinearLayout( activity );
        row.setOrientation( LinearLayout.HORIZONTAL );
        // Buttons are added left to right: OK with action 2, then the two escaped labels with
        // actions 1 and 0.
        row.addView( button( "OK", 2 ) );
        row.addView( button( "\u041d\u0430\u0437\u0430\u0434", 1 ) );
        row.addView( button( "\u041f\u0443\u043b\u044c\u0442", 0 ) );

        // Wrap-content width, 48 dp tall, anchored to the bottom-right corner; the margins keep it
        // 12 dp from the right edge and 10 dp above the bottom. Example: at density 2.0 the row is
        // 96 px tall.
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, dp( 48 ),
            Gravity.RIGHT | Gravity.BOTTOM );
        at.setMargins( dp( 8 ), 0, dp( 12 ), dp( 10 ) );
        ((FrameLayout) content).addView( row, at );
        // Recorded only after the row is attached, so the guard above sees a row that is really in
        // the layout.
        bar = new WeakReference<LinearLayout>( row );
    }
}
