package pl.calnovik.utils.contactpicker;

public final class R {
  public static final class string {
    public static final int contact_picker_choose_contact=0x7f070015;
    public static final int contact_picker_no_number=0x7f070016;
  }
}
