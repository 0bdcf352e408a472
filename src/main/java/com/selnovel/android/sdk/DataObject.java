/*
 * Defines the integer codes shared across the reader (result codes, book and image formats,
 * enumerated modes and bit-flag masks) and the public-field holder classes used to pass book,
 * page, layout, rendering, bookmark, search and online data. Every nested class except AthFuncCtrl
 * only stores constructor arguments in public fields, or has no constructor at all, so nothing is
 * checked or copied and nulls stay null. Option fields are built by OR-ing the bit constants and
 * read with AND. AthFuncCtrl is the one class with behavior: it carries a native handle and calls
 * native methods to set a continue, pause or cancel command, push its values across and clean up
 * when collected.
 */
package com.selnovel.android.sdk;

import java.util.ArrayList;

/**
 * Silences unused warnings for the whole class, since most constants and fields here are never
 * read inside this file.
 */
@SuppressWarnings("unused" )
public class DataObject
{
  private static final String TAG = "DataObject" ;
  /**
   * Success is 0 and every failure code is negative, so a caller can treat any result below 0 as
   * an error and compare it with a constant for the exact cause.
   */
  public static final int ATH_OK                = 0 ;
  public static final int ATH_ERROR             = -1 ;
  public static final int ATH_ERR_CANCELED      = -2 ;
  public static final int ATH_ERR_ARGS          = -3 ;
  public static final int ATH_ERR_FILE_NOT_EXISTS = -4 ;
  public static final int ATH_ERR_FORMAT_NOT_SUPPORTED = -5 ;
  public static final int ATH_ERR_READ_OR_PARSE_FAILED = -6 ;
  public static final int ATH_ERR_CHAPTER_NOT_FOUND    = -7 ;
  public static final int ATH_ERR_BOOK_NOT_OPEN        = -8 ;
  public static final int ATH_ERR_CHAPTER_NOT_PAGINATED = -9 ;
  /**
   * The space in "- 10" is just unary minus, so the value is -10 and the codes run without gaps
   * from -1 to -12.
   */
  public static final int ATH_ERR_CANVAS_NOT_READY = - 10 ;
  public static final int ATH_ERR_FUNCTION_NOT_SUPPORTED = -11 ;
  public static final int ATH_ERR_TARGET_NOT_FOUND = -12 ;

  public static final int ATH_BASE_FONT_SIZE = 16 ;


  /**
   * Format identifiers start at 1; none of them uses 0.
   */
  public static final int BOOK_FORMAT_EPUB = 1 ;
  public static final int BOOK_FORMAT_TEXT = 2 ;
  public static final int BOOK_FORMAT_HTML = 3 ;
  public static final int BOOK_FORMAT_CHM  = 4 ;
  public static final int BOOK_FORMAT_UMD = 5 ;
  public static final int BOOK_FORMAT_PDF = 6 ;
  public static final int BOOK_FORMAT_TXT_WITH_HTML_TAGS = 7 ;

  /**
   * The three canvas pixel layouts are 32-bit ARGB, 16-bit ARGB with 4 bits per channel, and
   * 16-bit RGB 5-6-5 with no alpha.
   */
  public static final int IMGCVS_FORMAT_ARGB32 = 0 ;
  public static final int IMGCVS_FORMAT_ARGB16_4444 = 1 ;
  public static final int IMGCVS_FORMAT_RGB16_565  = 2 ;
  
  /**
   * UNKNOWN is 0, which is also the default of any int field, so an image format that was never
   * set reads as unknown.
   */
  public static final int IMAGE_FORMAT_UNKNOWN = 0 ;
  public static final int IMAGE_FORMAT_PNG = 1 ;
  public static final int IMAGE_FORMAT_JPG = 2 ;
  public static final int IMAGE_FORMAT_GIF = 3 ;
  public static final int IMAGE_FORMAT_SVG = 4 ;
  
  /**
   * Each image option takes its own bit, so options can be combined, e.g. CLICK_EXPORT | ROTATE90
   * = 1 | 2 = 3.
   */
  public static final int IMAGE_OPTBITS_CLICK_EXPORT = (1 << 0) ;
  public static final int IMAGE_OPTBITS_ROTATE90 = (1 << 1) ;
  
  /**
   * These three are declared out of bit order but use bits 4, 3 and 2, which do not overlap bits 0
   * and 1; all five image options OR together to 0x1F.
   */
  public static final int IMAGE_OPTBITS_ENCRYPTED = (1 << 4) ;
  public static final int IMAGE_OPTBITS_ONLINE = (1 << 3) ;
  public static final int IMAGE_OPTBITS_FULL_SCREEN = (1 << 2) ;
  
  /**
   * Object kinds are plain values, not bits; NONE is 0, the int default.
   */
  public static final int OBJECT_TYPE_NONE = 0 ;
  public static final int OBJECT_TYPE_TEXT = 1 ;
  public static final int OBJECT_TYPE_ANCHOR = 2 ;
  public static final int OBJECT_TYPE_IMAGE = 3 ;
  public static final int OBJECT_TYPE_HTML  = 4 ;
  public static final int OBJECT_TYPE_NOTE  = 5 ;

  public static final int OPRCMD_CONTINUE     = 0 ;
  public static final int OPRCMD_INTERMITTENT = 1 ;
  public static final int OPRCMD_CANCEL       = 2 ;

  /**
   * INIT is 0, the status the AthFuncCtrl constructor stores.
   */
  public static final int OPRSTATUS_INIT         = 0 ;
  public static final int OPRSTATUS_RUNNING      = 1 ;
  public static final int OPRSTATUS_INTERMITTENT = 2 ;
  public static final int OPRSTATUS_CANCELLED    = 3 ;
  public static final int OPRSTATUS_ERROR      = 4 ;
  public static final int OPRSTATUS_FINISHED   = 5 ;
  
  /**
   * Online-info options are single bits 1, 2 and 4, so 1 | 4 = 5 means the first and third are
   * set.
   */
  public static final int ONLINEINFOOPT_ISNONEPROBATION = 1 ;
  public static final int ONLINEINFOOPT_ISENCRYPTED = 2 ;
  public static final int ONLINEINFOOPT_ISDATAONLINE = 4 ;
  
  /**
   * Chapter-info options share only the value 4 with the online-info set above; 1 and 2 mean
   * different things in each. A mask built from one set must not be tested with the other set's
   * constants.
   */
  public static final int CHINFOOPT_NOT_VALID = 1 ;
  public static final int CHINFOOPT_ISNONEPROBATION = 2 ;
  public static final int CHINFOOPT_ISDATAONLINE = 4 ;

  /**
   * Pagination info flags are five distinct bits from 0x01 to 0x10; test one with (opts &
   * PINFO_WITH_EXTRA_LAYER) != 0.
   */
  public static final int PINFO_SIZE_NOT_FIT_TO_SCREEN = 0x01 ;
  public static final int PINFO_SIZE_NEED_COL_SCOLL = 0x02 ;
  public static final int PINFO_SIZE_NEED_ROW_SCOLL = 0x04 ;
  public static final int PINFO_WITH_EXTRA_LAYER = 0x08 ;
  public static final int PINFO_USED_VERTICAL_LAYOUT = 0x10 ;  
  
  /**
   * Pagination modes are exclusive values 0 to 2, not bits, so they are never OR-ed together.
   */
  public static final int PAGINATE_NOSCOLL = 0 ;
  public static final int PAGINATE_COLSCOLL = 1 ;
  public static final int PAGINATE_FIXSCOLL = 2 ;
    
  /**
   * Resource types are exclusive values numbered from 0.
   */
  public static final int RESTYPE_WESTERN_HYPHEN = 0 ;
  public static final int RESTYPE_TEXT_REGEX     = 1 ;
  public static final int RESTYPE_CHINESE_CODECONVERT = 2 ;
  public static final int RESTYPE_FONT           = 3 ;
  public static final int RESTYPE_PLUGIN        = 4 ;
  public static final int RESTYPE_IMAGE_PLACEHOLDER        = 5 ;
  
  /**
   * Resource sources are exclusive values numbered from 0.
   */
  public static final int RESSRC_LOCALFILE = 0 ;
  public static final int RESSRC_MEMORY_BYTELEN = 1 ;
  
  public static final int SENTENCE_SELECT_NOT_SUPPORT = 0 ;
  public static final int SENTENCE_SELECT_BY_CHARACTER = 1 ;
  public static final int SENTENCE_SELECT_BY_SENTENCE = 2 ;
  
  /**
   * Option keys are numbered from 1, so 0 names no option.
   */
  public static final int ENUMOPTION_PATINATE_MODE = 1 ;
  public static final int ENUMOPTION_LAYOUT_DIRECTION = 2 ;
  public static final int ENUMOPTION_CHINESE_CODECONVERT = 3 ;
  public static final int ENUMOPTION_LAYOUT_OPTIONS = 4 ;
  public static final int ENUMOPTION_RENDER_OPTIONS = 5 ;
  public static final int ENUMOPTION_THREADS_FORCE_CANCEL = 6 ;
  public static final int ENUMOPTION_CANVAS_ROTATE = 7 ;
  public static final int ENUMOPTION_FIXLAYOUT_AUTOFIT = 8 ;
  

  /**
   * Plain values numbered from 0, where 0 is NONE.
   */
  public static final int ENCENCODE_NONE = 0 ;
  public static final int ENCENCODE_TBURLENC = 1 ;
  public static final int ENCENCODE_TBURLDENC = 2 ;
  
  /**
   * NONE is 0 while the other methods below (XOR 0x01, AES 0x02, TBAES 0x04) each take one bit, so
   * a zero mask means no method and the others can be combined.
   */
  public static final int ENCRYPT_METHOD_NONE = 0 ;

  /**
   * Two independent font option bits; 0x03 sets both.
   */
  public static final int FONT_OPTBITS_USE_FACE_PROPORTION_ADJUST = 0x01 ;
  public static final int FONT_OPTBITS_FORCE_IGNORE_SPACE_GLYPH  = 0x02 ;
  
  /**
   * Header style bits combine, e.g. BOLD | CENTERED = 0x05. CENTERED and ALIGN_RIGHT are separate
   * bits, so both can be set at once.
   */
  public static final int HEADERSTYLEOPT_BOLD = 0x01 ;
  public static final int HEADERSTYLEOPT_ITALIC = 0x02 ;
  public static final int HEADERSTYLEOPT_CENTERED = 0x04 ;
  public static final int HEADERSTYLEOPT_ALIGN_RIGHT = 0x08 ;
  
  /**
   * Layout option bits 0x01, 0x02 and 0x04 combine freely; 0x07 turns all three on.
   */
  public static final int LAYOUT_ALIGN_TO_PAGE_MARGIN = 0x01 ;
  public static final int LAYOUT_REMOVE_EMPTY_PARAGRAPH = 0x02 ;
  public static final int LAYOUT_ADJUST_IMGSIZE_FOR_PAGE = 0x04 ;
  
  /**
   * KEEP_CURRENT is 0x00, so a zero value clears nothing; the other two are separate bits.
   */
  public static final int CLEAR_CANVAS_USE_COLOR = 0x01 ;
  public static final int CLEAR_CANVAS_USE_IMAGE_FULLSCREEN = 0x02 ; 
  public static final int CLEAR_CANVAS_KEEP_CURRENT = 0x00 ;
  
  /**
   * Selects the direction of a coordinate transform: from page space to canvas space (0) or back
   * (1).
   */
  public static final int CDTRANS_PAGE_TO_CANVAS = 0 ;
  public static final int CDTRANS_CANVAS_TO_PAGE = 1 ;
  
  public static final int LAYOUTDIRECTION_HT2BL2R = 0 ;
  public static final int LAYOUTDIRECTION_VR2LT2B = 1 ;
  
  /**
   * Render bits 0x01 to 0x10 are distinct, e.g. RTP_USE_LAYER | RTP_USE_FIXED_SCALE = 0x0C.
   */
  public static final int RTP_USE_SCOLL_COL = 0x01 ;
  public static final int RTP_USE_SCOLL_ROW = 0x02 ;
  public static final int RTP_USE_LAYER = 0x04 ;
  public static final int RTP_USE_FIXED_SCALE = 0x08 ;
  public static final int RTP_USE_CANVAS_SUBAREA = 0x10 ;
  
  public static final int RENDEROPT_NORENDER_EXPORTED_IMAGES = 0x01 ;
  
  /**
   * Auto-fit modes are exclusive values 0 to 4.
   */
  public static final int FIXLAYOUT_AUTOFIT_CONTAIN = 0 ;
  public static final int FIXLAYOUT_AUTOFIT_COVER = 1 ;
  public static final int FIXLAYOUT_AUTOFIT_WIDTH = 2 ;
  public static final int FIXLAYOUT_AUTOFIT_HEIGHT = 3 ;
  public static final int FIXLAYOUT_AUTOFIT_ORIGINAL_PAGESIZE = 4 ;
  
  public static final int BMOPT_WITH_TEXT = 0x01 ;
  
  /**
   * Bookmark kinds are exclusive values; NONE is 0, the int default.
   */
  public static final int BOOKMARK_NONE = 0 ;
  public static final int BOOKMARK_CHAPTER_TEXT_OFFSET = 1 ;
  public static final int BOOKMARK_CHAPTER_IMAGE_INDEX = 2 ;
  public static final int BOOKMARK_TOTAL_BOOK_RAW_OFFSET = 3 ;
  public static final int BOOKMARK_FIXED_POS = 4 ;

  public static final int CNCODECONVERT_NONE = 0 ;
  public static final int CNCODECONVERT_CN2TW = 1 ;
  public static final int CNCODECONVERT_TW2CN = 2 ;
  
  /**
   * Each rotation value counts quarter turns, so degrees = value × 90, e.g. CANVAS_ROTATE_270 = 3
   * gives 270.
   */
  public static final int CANVAS_ROTATE_ZERO = 0 ;
  public static final int CANVAS_ROTATE_90  = 1 ;
  public static final int CANVAS_ROTATE_180  = 2 ;
  public static final int CANVAS_ROTATE_270  = 3 ;

  /**
   * Cached-data source kinds start at 1, so 0 matches none of them.
   */
  public static final int CACHEDDATA_LOCALFILE_ALL = 1 ;
  public static final int CACHEDDATA_LOCALFILE_OFFSETLEN = 2 ;
  public static final int CACHEDDATA_STRINGOBJ = 3 ;
  
  public static final int ENCRYPT_METHOD_AES = 0x02 ;
  public static final int ENCRYPT_METHOD_TBAES = 0x04 ;
  public static final int ENCRYPT_METHOD_XOR   = 0x01 ;

  /**
   * JUSTIFY is 0, the int default, so an alignment field that was never set reads as justify.
   */
  public static final int ALIGN_JUSTIFY = 0 ;
  public static final int ALIGN_LEFT = 1 ;
  public static final int ALIGN_RIGHT = 2 ;
  public static final int ALIGN_CENTER = 3 ;
  

  // object ref classes

  static public class AthBookInfoParam
  {
    /**
     * No constructor: every field starts at 0 or null until the caller sets it.
     */
    public int coverMaxWidth ;
    public int coverMaxHeight ;
    public String coverBaseDir ;
    public String coverPrefix ;
    public String bookPath ;
  }
  
  static public class AthPoint
  {
    public int x ;
    public int y ;
    
    public AthPoint(int xin, int yin)
    {
      x = xin ;
      y = yin ;
    }
  }
  
  static public class AthVersionInfo
  {
    public int major ;
    public int minor ;
    public int revision ;
    public int build ;
    
    /**
     * Arguments map in order to major, minor, revision and build.
     */
    public AthVersionInfo(int j, int m, int r, int b)
    {
      major = j ;
      minor = m ;
      revision = r ;
      build = b ;
    }
  }
  
  static public class AthBookBasicInfo
  {
    public String title ;
    public String authors ;
    public int coverType ;
    public String coverFileName ;
    public AthBookBasicInfo(String t, String a, int ct, String cf)
    {
      title = t ;
      authors = a ;
      coverType = ct ;
      coverFileName = cf ;
    }
  }
  
  static public class AthRectArea
  {
    /**
     * Corners are stored exactly as passed; nothing reorders them, so endX may be less than
     * startX.
     */
    public AthRectArea(int sx, int sy, int ex, int ey)
    {
      startX = sx ;
      startY = sy ;
      endX = ex ;
      endY = ey ;
    }
    public int startX ;
    public int startY ;
    public int endX ;
    public int endY ;
  }  
 
  static public class AthMargin
  {
    /**
     * Arguments run top, right, bottom, left (clockwise from the top), e.g. new AthMargin(10, 5,
     * 10, 5).
     */
    public AthMargin(int t, int r, int b, int l)
    {
      top = t ;
      right = r ;
      bottom = b ;
      left = l ;
    }
    public int top ;
    public int right ;
    public int bottom ;
    public int left ;
  }
  
  static public class AthBookMetaData
  {
    /**
     * The only int argument, c, goes to coverChaper; the five strings keep their order.
     */
    public AthBookMetaData(String t, String a, String p, String l, int c, String i)
    {
      title = t ;
      authors = a ;
      publisher = p ;
      language = l ;
      coverChaper = c ;
      coverImgURI = i ;
    }
    public String title ;
    public String authors ;
    public String publisher ;
    public String language ;
    public int coverChaper ;
    public String coverImgURI ;
  }
  
  static public class AthObjImage
  {
    public int format ;
    public String uri ;
    public String alt ;
    public int optionBits ;
    public String onlineUrl ;
    public String localPath ;
    public int onlineFileSize ;
    
    /**
     * Arguments do not follow field order: o goes to onlineUrl, l to localPath, os to
     * onlineFileSize, and the last argument p goes to optionBits even though that field is
     * declared fourth.
     */
    public AthObjImage(int f, String u, String a, String o, String l, int os, int p)
    {
      format = f ;
      uri = u ;
      alt = a ;
      onlineUrl = o ;
      localPath = l ;
      onlineFileSize = os ;
      optionBits = p ;
    }
  }
  
  static public class AthObjHref
  {
    public String urlExternal ;
    public String uriInBook ;
    public String alt ;
    
    /**
     * Arguments map in order: e to urlExternal, i to uriInBook, a to alt.
     */
    public AthObjHref(String e, String i, String a)
    {
      urlExternal = e ;
      uriInBook = i ;
      alt = a ;
    }
  }
  
  static public class AthObject
  {
    public int objectType ;
    public AthRectArea areaRect ;
    public String strData ;
    public AthObjImage image ;
    public AthObjHref href ;
    
    /**
     * Stores references only, so later changes to the passed rectangle, image or link show through
     * this object. Unused parts may be passed as null.
     */
    public AthObject(int t, AthRectArea a, String s, AthObjImage i, AthObjHref h)
    {
      objectType = t ;
      areaRect = a ;
      strData = s ;
      image = i ;
      href = h ;
    }

  }
  
  static public class AthDecryptKey
  {
    public int method ;
    public byte[] key ;
    public byte[] ex ;
    
    /**
     * The byte arrays are stored by reference, so changing the caller's array afterwards changes
     * this key too.
     */
    public AthDecryptKey(int m, byte[] k, byte[] e)
    {
      method = m ;
      key = k ;
      ex = e ;
    }
  }
  
  static public class AthCachedChapterData
  {
    /**
     * No constructor: all fields start at 0 or null, and the caller fills only those it needs.
     */
    public int dataSrcType ;
    public String cachedFile ;
    public int dataOffset ;
    public int dataLen ;
    public String dataString ;
    public String encoding ;
    public AthDecryptKey key ;
    public String title ;
    public String URI ;
    
    public int limtMaxLayoutChars ; 
  }
  
  
  static public class AthKeyPoint
  {
    /**
     * Arguments map in order: c to context, s to startPos, e to endPos, d to data.
     */
    public AthKeyPoint(int c, int s, int e, String d)
    {
      context = c ;
      startPos = s ;
      endPos = e ;
      data = d ;
    }
    
    public int context ;
    public int startPos ;
    public int endPos ;
    public String data ;
  }
  
  static public class AthLine
  {
    /**
     * Arguments run start point, end point, then page and chapter.
     */
    public AthLine(int sx, int sy, int ex, int ey, int p, int c)
    {
      startX = sx ;
      startY = sy ;
      endX = ex ;
      endY = ey ;
      page = p ;
      chapter = c ;
    }
    public int startX ;
    public int startY ;
    public int endX ;
    public int endY ;
    public int page ;
    public int chapter ;

  }
  
  static public class AthFontParam
  {
    /**
     * No constructor: optBits starts at 0 (no font options) and faceProportion at 0.0f until set.
     */
    public int optBits ;
    public float faceProportion ;
  }
  
  static public class AthSentenceStruct
  {
    /**
     * lineRects keeps the caller's list by reference; it is not copied.
     */
    public AthSentenceStruct(int c, int s, int e, String d, ArrayList<AthRectArea> lr)
    {
      context = c ;
      startPos = s ;
      endPos = e ;
      data = d ;
      lineRects = lr ;
    }
    
    public int context ;
    public int startPos ;
    public int endPos ;
    public String data ;
    public ArrayList<AthRectArea> lineRects ;
  }
  
  static public class AthCTMatrix
  {
    public float scaleX ;
    public float scaleY ;
    public float skewX ;
    public float skewY ;
    public float translateX ;
    public float translateY ;
    
    /**
     * Arguments follow the usual a–f affine order, where x' = a·x + c·y + e and y' = b·x + d·y +
     * f. So b is skewY and c is skewX, e.g. (2, 0, 0, 2, 10, 5) maps (1, 1) to (12, 7).
     */
    public AthCTMatrix(float a, float b, float c, float d, float e, float f)
    {
      scaleX = a ;
      skewY = b ;
      skewX = c ;
      scaleY = d ;
      translateX = e ;
      translateY = f ;
    }
  }
  
  static public class AthBookmark
  {
    /**
     * Arguments map in order: t to bmType, c to context, p to position, s to data.
     */
    public AthBookmark(int t, int c, int p, String s)
    {
      bmType = t ;
      context = c ;
      position = p ;
      data = s ;
    }
    
    public int bmType ;
    public int context ;
    public int position ;
    public String data ;

  }
  
  static public class AthTOC
  {
    /**
     * The constructor takes uri before title, the reverse of the field order.
     */
    public AthTOC(int ch, String u, String t, int l, int o)
    {
      chapter = ch ;
      title = t ;
      uri = u ;
      level = l ;
      opts = o ;
    }
    
    public int chapter ;
    public String title ;
    public String uri ;
    public int level ;
    public int opts ;
  }
  
  static public class AthRenderEx
  {
    /**
     * No constructor: every field starts at 0 or 0.0f until set.
     */
    public int layer ;
    public int cvsYOffset ;
    public int cvsYHeight ;
    public int scollCol ;
    public int scollRow ;
    public float fixedScale ;
    public int options ;
  }
  
  static public class AthStyleParam
  {
    /**
     * No constructor: margin and lineAdjust start null, and align starts at 0.
     */
    public float lineHeight ;
    public float paraGap ;
    public int align ;
    public String fontWesten ;
    public String fontCJK ;
    public float indentWesten ;
    public float indentCJK ;
    public AthMargin margin ;
    public AthLineAdjustParam lineAdjust ;
  }
  
  static public class AthTextHeaderStyle
  {
    /**
     * No constructor: styleOpt starts at 0, meaning no header style bits are set.
     */
    public int color ;
    public float size ;
    public float topMargin ;
    public float bottomMargin ;
    public float lineGap ;
    public float hrGap ;
    public float hrSize ;
    public int styleOpt ;
  }
  
  static public class AthTextStyleParam
  {
    public AthTextHeaderStyle chTitle ;
  }
  
  static public class AthResParam
  {
    /**
     * No constructor: data and localPath start null until the caller sets one of them.
     */
    public int srcType ;
    public byte[] data ;
    public String localPath ;
    public int resType ;
  }
  
  static public class AthSearchParam
  {
    /**
     * No constructor: keystr starts null and the int fields start at 0.
     */
    public String keystr ;
    
    public int startCh ;
    public int chCount ;
    
    public int ctPre ;
    public int ctPost ;
  }
  
  static public class AthLineAdjustParam
  {
    /**
     * No constructor: both limits start at 0.0f.
     */
    public float maxPlus ;
    public float maxMinus ;
  }
 
  static public class AthPageLayer {
    public int index ;
    public int posByIndex ;
    public float posRow ;
    public float posCol ;
    public float sizeRow ;
    public float sizeCol ;
    public int opts ;
    
    /**
     * Arguments map in field order, with op last going to opts.
     */
    public AthPageLayer(int i, int p, float pr, float pc, float sr, float sc, int op)
    {
      index = i ;
      posByIndex = p ;
      posRow = pr ;
      posCol = pc ;
      sizeRow = sr ;
      sizeCol = sc ;
      opts = op ;
    }
  }
  
  static public class AthPaginateRetInfo
  {
    public int infoOpts ;
    public int topRotate ;
    
    public float pageSizeRow ;
    public float pageSizeCol ;
    
    public ArrayList<AthPageLayer> front ;
    public ArrayList<AthPageLayer> back ;
    
    /**
     * d fills topRotate, the argument named x fills pageSizeRow and y fills pageSizeCol. The layer
     * lists are stored by reference and may be null.
     */
    public AthPaginateRetInfo(int i, int d, float x, float y, ArrayList<AthPageLayer> f, ArrayList<AthPageLayer> b)
    {
      infoOpts = i ;
      topRotate = d ;
      
      pageSizeRow = x ;
      pageSizeCol = y ;

      front = f ;
      back = b ;
    }
  }
  
  static public class AthClearCanvasParam
  {
    /**
     * No constructor: method starts at 0 and imgPath starts null.
     */
    public int method ;
    public int colorARGB ;
    public String imgPath ;
  }
  
  static public class AthOnlineInfo {
    public String innerPath ;
    public String onlineUrl ;
    public String localPath ;
    public int optBits ;
    public int byteSize ;
    
    public ArrayList<AthOnlineRelatedPage> relatedPages ;
    
    /**
     * byteSize is passed fourth and optBits last, unlike the field order; relatedPages is kept by
     * reference.
     */
    public AthOnlineInfo(String p, String u, String l, int bs, ArrayList<AthOnlineRelatedPage> rp, int o)
    {
      innerPath = p ;
      onlineUrl = u ;
      localPath = l ;
      optBits = o ;
      relatedPages = rp ;
      byteSize = bs ;
    }
  }
  
  static public class AthOnlineRelatedPage {
    public int pageIndex ;
    public int yOffset ;
    /**
     * Arguments map in order: p to pageIndex, y to yOffset.
     */
    public AthOnlineRelatedPage(int p, int y)
    {
      pageIndex = p ;
      yOffset = y ;
    }
  }
  
  static public class AthChapterInfo {
    public int index ;
    public String name ;
    public String uri ;
    public int pageCount ;
    public float startProgress ;
    public float endProgress ;
    public int opts ;
    public int innerBGColor ;
    
    public AthOnlineInfo onlineInfo ;
    public ArrayList<AthOnlineInfo> refsOnlineInfo ;
    
    /**
     * The last argument, cl, goes to innerBGColor; the online-info object and list are kept by
     * reference.
     */
    public AthChapterInfo(int i, String n, String u, int pc, float sp, float ep, int op,
        AthOnlineInfo ol, ArrayList<AthOnlineInfo> ro, int cl)
    {
      index = i ;
      name = n ;
      uri = u ;
      pageCount = pc ;
      startProgress = sp ;
      endProgress = ep ;
      opts = op ;
      onlineInfo = ol ;
      refsOnlineInfo = ro ;
      innerBGColor = cl ;
    }
  }
  
  static public class AthFuncCtrl {
    /**
     * Public counters that callers read and may change; the constructor zeroes them all.
     */
    public int progress ;
    public int errorCode ;
    public int retCount ;
    public int status ;

    /**
     * Handle for the native side. The Java code here only sets it to 0; native methods are the
     * only other code that can reach it.
     */
    protected long nativeObj ;
    
    public AthFuncCtrl()
    {
      nativeObj = 0 ; 
      errorCode = 0 ;
      progress = 0 ;
      retCount = 0 ;
      status = 0 ;
      
      // setCmd is native, so the native library must be loaded before any AthFuncCtrl is built, or
      // construction throws UnsatisfiedLinkError. Its boolean result is ignored here.
      setCmd(OPRCMD_CONTINUE) ;
    }
    
    /**
     * Runs when the object is garbage collected and hands cleanup to the native finalizeObj.
     */
    @Override
    protected void finalize()
    {
      try {
        super.finalize();
      } catch (Throwable e) {
        e.printStackTrace();
      }
      // Placed after the try/catch so native cleanup still runs even if super.finalize throws.
      finalizeObj() ;
    }    
    // native
    protected native void finalizeObj() ;
    
    // cmd can be : DataObject.OPRCMD_CANCEL, OPRCMD_INTERMITTENT, OPRCMD_CONTINUE
    public native boolean setCmd(int cmd) ;
    
    /*
     * Pushes the current state to the native side so it sees the latest data.
     * */
    public native boolean updateData() ;
  }
  

}
