/*
 * Sends multipart picture uploads through MockMvc and parses the JSON reply. The success case
 * fetches the returned URL over real HTTP and compares bytes. The other cases check the refusal
 * message for size, extension and a blocked word in the name.
 */
package gz.lp.mall.file;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import gz.lp.mall.MallTestSupport;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

/** POST /file/uploadPicture through RemoteFileService to the file stand-in. */
class FileControllerTest extends MallTestSupport {

    /**
     * Every upload uses part name "PictureFile" and type image/png, so only the file name and size
     * vary between tests; the body is decoded as UTF-8 so the Chinese messages compare correctly.
     */
    private JSONObject upload(String name, byte[] bytes) throws Exception {
        return JSON.parseObject(mvc.perform(multipart("/file/uploadPicture")
                        .file(new MockMultipartFile("PictureFile", name, "image/png", bytes)))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * Random bytes, not a valid image; the first test shows such content is still accepted.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        new Random().nextBytes(b);
        return b;
    }

    @Test
    void smallPngIsStoredAndServedBack() throws Exception {
        byte[] png = bytes(2048);
        JSONObject r = upload("photo.png", png);
        assertEquals(200, r.getIntValue("code"));
        // "data" holds a URL, fetched with a plain HttpClient outside MockMvc; the body must equal
        // the uploaded bytes exactly.
        HttpResponse<byte[]> got = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(r.getString("data"))).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertArrayEquals(png, got.body());
    }

    @Test
    void fileOver500KbIsRefused() throws Exception {
        // 512001 bytes is one byte over 500 × 1024 = 512000.
        assertEquals("文件大小不能超过500KB！", upload("big.png", bytes(512001)).getString("msg"));
    }

    @Test
    void txtFileIsRefused() throws Exception {
        // Refused by the .txt name alone; the content is ten random bytes.
        assertEquals("文件格式不正确，请上传[bmp, gif, jpg, jpeg, png]格式", upload("note.txt", bytes(10)).getString("msg"));
    }

    @Test
    void nameWithSensitiveWordIsRefused() throws Exception {
        assertEquals("图片名称包含敏感词，请修改后上传", upload("赌博.png", bytes(10)).getString("msg"));
    }
}
