package com.dalrirex.code;

import com.dalrirex.vo.VoCity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 固定数据：城市列表、附近筛选的选项
 */
public class CodeData {

	/** 城市（名称不带“市”），按拼音首字母排序 */
	public static ArrayList<VoCity> CITY = new ArrayList<VoCity>();

	/** 附近筛选：性别 */
	public static String[] RADIO_FILTER_SEX = { "全部", "帅哥", "美女" };
	/** 附近筛选：最后出现时间 */
	public static String[] RADIO_FILTER_TIME = { "15分钟", "1小时", "1天", "3天", "全部" };
	/** 附近筛选：距离 */
	public static String[] RADIO_FILTER_RADIUS = { "1km", "5km", "10km", "50km", "全部" };

	// 省份:首字母城市,...;
	private static final String DATA = "北京:B北京;上海:S上海;天津:T天津;重庆:C重庆;"
			+ "河北:S石家庄,T唐山,Q秦皇岛,B保定,H邯郸,C承德,Z张家口;"
			+ "山西:T太原,D大同,Y运城;"
			+ "内蒙古:H呼和浩特,B包头,E鄂尔多斯,H呼伦贝尔;"
			+ "辽宁:S沈阳,D大连,D丹东,A鞍山;"
			+ "吉林:C长春,J吉林;"
			+ "黑龙江:H哈尔滨,Q齐齐哈尔,M牡丹江,D大庆;"
			+ "江苏:N南京,S苏州,W无锡,Y扬州,C常州,X徐州,N南通,Z镇江;"
			+ "浙江:H杭州,N宁波,W温州,S绍兴,J嘉兴,Z舟山,J金华,H湖州;"
			+ "安徽:H合肥,H黄山,W芜湖,A安庆;"
			+ "福建:F福州,X厦门,Q泉州,Z漳州,W武夷山;"
			+ "江西:N南昌,J九江,J景德镇,S上饶,G赣州;"
			+ "山东:J济南,Q青岛,Y烟台,W威海,T泰安,Q曲阜,W潍坊,R日照;"
			+ "河南:Z郑州,L洛阳,K开封,A安阳,N南阳;"
			+ "湖北:W武汉,Y宜昌,X襄阳,S十堰,E恩施;"
			+ "湖南:C长沙,Z张家界,Y岳阳,H衡阳,Z株洲;"
			+ "广东:G广州,S深圳,Z珠海,F佛山,D东莞,S汕头,Z湛江,H惠州;"
			+ "广西:N南宁,G桂林,B北海,L柳州;"
			+ "海南:H海口,S三亚;"
			+ "四川:C成都,L乐山,M绵阳,Y宜宾;"
			+ "贵州:G贵阳,Z遵义,A安顺;"
			+ "云南:K昆明,D大理,L丽江,X西双版纳;"
			+ "西藏:L拉萨,R日喀则,L林芝;"
			+ "陕西:X西安,Y延安,B宝鸡,X咸阳,H汉中;"
			+ "甘肃:L兰州,D敦煌,J嘉峪关,T天水;"
			+ "青海:X西宁,G格尔木;"
			+ "宁夏:Y银川,Z中卫;"
			+ "新疆:W乌鲁木齐,K喀什,T吐鲁番,Y伊犁,K克拉玛依;"
			+ "香港:X香港;澳门:A澳门;台湾:T台北,G高雄";

	static {
		for (String province : DATA.split(";")) {
			String[] p = province.split(":");
			for (String item : p[1].split(",")) {
				VoCity vo = new VoCity();
				vo.py = item.substring(0, 1);
				vo.title = item.substring(1);
				vo.parent = p[0];
				CITY.add(vo);
			}
		}
		Collections.sort(CITY, new Comparator<VoCity>() {
			@Override
			public int compare(VoCity a, VoCity b) {
				return a.py.compareTo(b.py);
			}
		});
	}
}
