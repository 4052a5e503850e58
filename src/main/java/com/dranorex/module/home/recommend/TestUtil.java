/*
 * Holds fixed media address constants as public static fields: nine image URLs, one cover image
 * URL and seven video addresses. There is no behaviour; callers read or index the arrays directly,
 * so valid indexes run 0–8 for images and 0–6 for videos. @VisibleForTesting marks it for test
 * use.
 */
package com.dranorex.module.home.recommend;

import android.support.annotation.VisibleForTesting;

@VisibleForTesting
public class TestUtil {
    /**
     * Nine image addresses, some with query strings, used as given without any parsing here.
     */
    public static final String[] IMAGE_URLS = {"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571315223279&di=92baa0a334103e5b43dc4d20f16171b7&imgtype=0&src=http%3A%2F%2Fhbimg.b0.upaiyun.com%2Fe2e60b3ebfefc3a29a758ffc5d378b9ec2f11f5f2d4fc-igIFMf_fw658",
        "https://ss3.bdstatic.com/70cFv8Sh_Q1YnxGkpoWK1HF6hhy/it/u=3522372143,737873470&fm=26&gp=0.jpg",
        "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571316767778&di=166b7a3c3b658886c2e041d82d5cd40c&imgtype=0&src=http%3A%2F%2Fupload.northnews.cn%2F2013%2F0615%2F1371302745676.jpg",
        "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571315423451&di=a4807af62cc57925d6534e4f633dfdd9&imgtype=0&src=http%3A%2F%2Fhbimg.b0.upaiyun.com%2Ffcab273e899fe56fb46edf02fe3305cefa025eb59bf8b-YGoFAL_fw658",
        "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571316675830&di=f619c4206167e90945f437d46a2f0376&imgtype=0&src=http%3A%2F%2Fimg.51ztzj.com%2Fupload%2Fimage%2F20180124%2F2018012405_670x419.jpg",
        "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571315463246&di=17760a265217719998d558f808da3ea8&imgtype=0&src=http%3A%2F%2Fi3.sinaimg.cn%2Fty%2F2013%2F0711%2FU9408P6DT20130711153208.jpg",
        "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571315465867&di=4f72a5ea1306d1acc24138aff1ff0780&imgtype=0&src=http%3A%2F%2Fpic11.nipic.com%2F20101202%2F4308872_195607045573_2.jpg",
        "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571315470010&di=f9cf163564028061b60ced7d5dc41775&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fblog%2F201312%2F04%2F20131204143555_ajPYM.jpeg",
        "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1571315528193&di=ae1697f487eb72bc7bbbda0fc7124b0c&imgtype=0&src=http%3A%2F%2Fwww.962.net%2Fup%2F2011-8%2F2011883030113429196.jpg"};
    /**
     * The two literals form one compile-time constant string.
     */
    public static final String COVER_URL = "https://img.example"
        + "/live-cover/roomCover/cover_update/2019/10/16/b24c59b62fc2e95a3056b9be08240ff1.jpg";
    /**
     * Six HLS playlists (.m3u8) followed by one MP4 file, which is the same address
     * RecommendPresenter's feed builder gives to its video items.
     */
    public static final String[] VIDEO_URLS = {
        "http://ivi.bupt.edu.cn/hls/cctv1hd.m3u8",
        "http://ivi.bupt.edu.cn/hls/cctv3hd.m3u8", "http://ivi.bupt.edu.cn/hls/cctv5phd.m3u8",
        "http://ivi.bupt.edu.cn/hls/cctv6hd.m3u8", "https://video-dev.github.io/streams/x36xhzz/x36xhzz.m3u8",
        "http://devimages.apple.com.edgekey.net/streaming/examples/bipbop_4x3/gear2/prog_index.m3u8",
        "http://vfx.mtime.cn/Video/2019/03/18/mp4/190318214226685784.mp4"};
}
