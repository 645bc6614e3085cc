package net.selvolix.app;

public final class R {

  private R() {}

  public static final class color {

    public static int colorAccent = 2131034157;

    public static int colorPrimary = 2131034158;

    public static int colorPrimaryDark = 2131034159;

    public static int ic_launcher_background = 2131034170;

    public static int selvolix_encre = 2131034195;

    public static int selvolix_gris = 2131034196;

    public static int selvolix_marine = 2131034197;

    public static int selvolix_marine_2 = 2131034198;

    public static int selvolix_or = 2131034199;

    public static int selvolix_or_2 = 2131034200;

    public static int selvolix_vert = 2131034201;

    private color() {}
  }

  public static final class drawable {

    public static int assets_connexionadherent = 2131165263;

    public static int assets_connexioncaisse = 2131165264;

    public static int assets_connexionmedecin = 2131165265;

    public static int assets_connexionpro = 2131165266;

    public static int assets_emblemesantelysmarine = 2131165267;

    public static int rn_edit_text_material = 2131165302;

    public static int splash = 2131165303;

    private drawable() {}
  }

  public static final class integer {

    public static int react_native_dev_server_port = 2131296260;

    private integer() {}
  }

  public static final class mipmap {

    public static int ic_launcher = 2131492864;

    public static int ic_launcher_foreground = 2131492865;

    public static int ic_launcher_round = 2131492866;

    private mipmap() {}
  }

  public static final class raw {

    public static int keep = 2131558400;

    private raw() {}
  }

  public static final class string {

    public static int app_name = 2131623965;

    public static int react_native_dev_server_ip = 2131624020;

    private string() {}
  }

  public static final class style {

    public static int AppTheme = 2131689479;

    public static int AppTheme_Lancement = 2131689480;

    private style() {}
  }

  public static final class xml {

    public static int chemins_mise_a_jour = 2131820544;

    private xml() {}
  }
}
