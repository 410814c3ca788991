/*
 * Builds a small Swing window that turns a pasted Ximalaya track or album page address, or a
 * Qingting program address, into lines of title and audio addresses. A button click reads the
 * field, rewrites the address into a JSON endpoint, fetches it with getJson and hands the body to
 * parseJson with a type code: 1 for a Ximalaya track object, 2 for a Qingting array. Album pages
 * first go through getHtml to collect track links, each then fetched the same way. Each result map
 * is printed as "title:addresses" lines, and any exception replaces the text with a failure
 * message.
 */
package com.test.fm;

import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.codehaus.jackson.map.ObjectMapper;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 喜马拉雅FM&蜻蜓FM下载地址获取
 *
 */
public class FmDownload {
	
	public static void main(String[] args) {
		
		JFrame frame = new JFrame("喜马拉雅FM&蜻蜓FM音乐下载地址获取    吾爱破解 www.52pojie.cn");
		frame.setBounds(425, 150, 550, 360);
		frame.setLayout(new FlowLayout());

		JLabel urlLabel = new JLabel("音乐地址：");
		JTextField urlField = new JTextField(30);
		JTextArea resultArea = new JTextArea(15, 40);
		resultArea.setLineWrap(true);  //换行
		JScrollPane scrollPane = new JScrollPane(resultArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		JButton fetchButton = new JButton("获取");
		JLabel footerLabel = new JLabel("吾爱破解 www.52pojie.cn");

		frame.add(urlLabel);
		frame.add(urlField);
		frame.add(fetchButton);
		frame.add(scrollPane);
		frame.add(footerLabel);
		
		// mouseClicked runs on the event dispatch thread, so the window does not respond until
		// every network request in the handler finishes.
		fetchButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				String url = urlField.getText();
				try {
					// A Ximalaya address containing neither "sound" nor "album" matches no branch
					// and leaves the text area unchanged.
					if(url.indexOf("ximalaya.com")!=-1) {
						//http://www.ximalaya.com/sound/{trackId}
						if(url.indexOf("sound")!=-1) {
							// The track id is the last path segment, so ".../sound/123" becomes
							// ".../tracks/123.json".
							String[] strs = url.split("/");
							url = "http://www.ximalaya.com/tracks/"+strs[strs.length-1]+".json";
							String json = getJson(url);
							// The map is a HashMap, so output order is not the input order, and a
							// repeated title keeps only its last value.
							Map<String, String> parseJson = parseJson(json,1);
							StringBuffer sb = new StringBuffer();
							for (Map.Entry<String,String> entry : parseJson.entrySet()) {
								sb.append(entry.getKey()+":"+entry.getValue()+"\n");
							}
							resultArea.setText(sb.toString());
							return ;
						}else if(url.indexOf("album")!=-1){
							//http://www.ximalaya.com/{userId}/album/{albumId}
							List<String> list = getHtml(url);
							StringBuffer sb = new StringBuffer();
	                        // Each album link costs one more request, and all tracks accumulate in
	                        // one buffer before the area is set once.
	                        for (String link : list) {
	                        	String[] strs = link.split("/");
								link = "http://www.ximalaya.com/tracks/"+strs[strs.length-1]+".json";
								String json = getJson(link);
								Map<String, String> parseJson = parseJson(json,1);
								for (Map.Entry<String,String> entry : parseJson.entrySet()) {
									sb.append(entry.getKey()+":"+entry.getValue()+"\n");
								}
							}
	                        resultArea.setText(sb.toString());
	                        return ;
						}
					}else
					//http://www.qingting.fm/channels/96666/programs/5996607
					if(url.indexOf("qingting.fm")!=-1){
						// Every '#' becomes 's', so a hash-routed
						// ".../#/channels/96666/programs/5996607" becomes
						// ".../s/channels/96666/programs/5996607/ajax".
						url = url.replace('#', 's')+"/ajax";
						//http://www.qingting.fm/s/channels/96666/programs/5996607/ajax
						String json = getJson(url);
						Map<String, String> parseJson = parseJson(json,2);
						
						StringBuffer sb = new StringBuffer();
						for (Map.Entry<String,String> entry : parseJson.entrySet()) {
							sb.append(entry.getKey()+":"+entry.getValue()+"\n");
						}
						resultArea.setText(sb.toString());
						return ;
					}else{
						resultArea.setText("url错误");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					resultArea.setText("获取失败");
				}
			}
		});
		
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		frame.setResizable(false);
		frame.setVisible(true);
	}
	
	/**
	 * type 1 json为喜马拉雅单首返回结果
	 * type 2 json为蜻蜓FM返回结果
	 * @param json 返回的json
	 * @param type 结果类型
	 * @return 标题到下载地址的映射
	 * @throws Exception
	 */
	public static Map<String,String> parseJson(String json,int type) throws Exception{
		ObjectMapper objectMapper = new ObjectMapper();
		Map<String,String> resultMap = new HashMap<String,String>();
		if(type==1){
			// Type 1 expects one JSON object and yields a single entry whose value joins the three
			// play paths with newlines; an absent key prints as "null".
			Map<String, Object> ximalayaMap = objectMapper.readValue(json, Map.class);
			String m4aUrl = (String) ximalayaMap.get("play_path");
			String m4aUrl_32 = (String) ximalayaMap.get("play_path_32");
			String m4aUrl_64 = (String) ximalayaMap.get("play_path_64");
			String title = (String) ximalayaMap.get("title");
			resultMap.put(title, m4aUrl+"\n"+m4aUrl_32+"\n"+m4aUrl_64);
		}else if(type==2){
			// Type 2 expects a JSON array; each element's "urls" entries get the host prefix and a
			// trailing newline. A missing "urls" throws, which the caller reports as a failure;
			// any other type code returns an empty map.
			List<Object> list = objectMapper.readValue(json, List.class);
			for (Object item : list) {
				Map<String, Object> qtMap = objectMapper.convertValue(item, Map.class);
				String title = (String) qtMap.get("name");
				List<String> urls = (List<String>) qtMap.get("urls");
				String url = "";
				for (String u : urls) {
					url += "http://od.qingting.fm"+u+"\n";
				}
				resultMap.put(title, url);
			}
			
			return resultMap;
		}
		return resultMap;
		
	}
	
	/**
	 * 获取专辑页面中的曲目链接
	 * @param url 专辑页面地址
	 * @return 曲目链接列表
	 * @throws IOException
	 */
	public static List<String> getHtml(String url) throws IOException {
		List<String> links = new ArrayList<String>();
		// Each href is resolved against the album page address; elements without an href give an
		// empty absUrl and are skipped.
		Elements elements = Jsoup.connect(url).get().select(".title");
        for (Element element : elements) {
            element.setBaseUri(url);
            String href = element.absUrl("href");  //获取href链接内容
            if(!href.trim().equals(""))
            links.add(href);
        }
        return links;
	}
	
	/**
	 * 获取网络json
	 * @param url 请求地址
	 * @return 响应内容
	 * @throws IOException
	 */
	public static String getJson(String url) throws IOException{
		// ignoreContentType makes Jsoup return JSON bodies instead of rejecting a non-HTML content
		// type.
		return Jsoup.connect(url).ignoreContentType(true).execute().body();
	}

}
